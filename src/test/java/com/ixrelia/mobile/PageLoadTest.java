/*
 * Tests how HCViewController handles back navigation and failed loads of its site WebView. A back
 * press is answered by the page through a javascript: URL and JSHandler. Load errors raised on the
 * shadow WebViewClient show an alert whose buttons retry or close, or, with offline mode on, open
 * OffLineScreen in ping mode. A page that starts loading and does not report finishing within
 * APP_LOAD_NOTIFICATION_TIMEOUT makes the app force the loader off, warn the user and end the
 * stored session.
 */
package com.ixrelia.mobile;

import static com.ixrelia.mobile.SiteDriver.app;
import static com.ixrelia.mobile.SiteDriver.injected;
import static com.ixrelia.mobile.SiteDriver.launch;
import static com.ixrelia.mobile.SiteDriver.site;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PageLoadTest {

    /**
     * The page whose load the tests fail; a retry must load this same URL again.
     */
    private static final String FAILING = "https://mobile.vendor.example/Schedule";

    @Test
    public void backAsksTheSiteAndLeavesWhenItHasNoBackPage() {
        HCViewController activity = launch();

        activity.onBackPressed();
        // A back press loads this JavaScript URL, whose answer returns through JSHandler; the
        // calls below give the page's two possible answers directly.
        assertEquals("javascript:window.MyJSHandler.javaScriptFunctionResponseOnBackPress(callBackButtonPress())",
                shadowOf(HCViewController.webViewSite).getLastLoadedUrl());
        // An answer of true keeps the app open, and false lets it finish.
        activity.new JSHandler(activity).javaScriptFunctionResponseOnBackPress("true");
        assertFalse(activity.isFinishing());
        activity.new JSHandler(activity).javaScriptFunctionResponseOnBackPress("false");
        assertTrue(activity.isFinishing());
    }

    private static AlertDialog failLoading() {
        // Code -2 with a host-lookup error description makes a plain network failure for this URL.
        shadowOf(HCViewController.webViewSite).getWebViewClient()
                .onReceivedError(HCViewController.webViewSite, -2, "net::ERR_NAME_NOT_RESOLVED", FAILING);
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void aFailedLoadOffersRetryAndClosing() {
        launch();

        AlertDialog alert = failLoading();

        assertEquals(Constants.DESC_ERROR_PAGE_LOAD_MESSAGE, shadowOf(alert).getMessage().toString());
        // The negative button closes the app and the positive button retries.
        assertEquals("Close app", alert.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SiteDriver.idle();
        assertEquals(FAILING, shadowOf(HCViewController.webViewSite).getLastLoadedUrl());
    }

    @Test
    public void aFailedMapsLinkWithoutItsLinkIsAFailedLoad() {
        launch();

        // A maps app link without link= is treated like any failed load, unlike the link= case
        // that MapTest opens outside.
        shadowOf(HCViewController.webViewSite).getWebViewClient()
                .onReceivedError(HCViewController.webViewSite, -10, "net::ERR_UNKNOWN_URL_SCHEME", "intent://maps.app.goo.gl/?q=1");

        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(Constants.DESC_ERROR_PAGE_LOAD_MESSAGE, shadowOf(alert).getMessage().toString());
    }

    @Test
    public void aFailedLoadOffersOfflineModeWhenItIsOn() {
        // Offline mode must be on before launch to get the offline variant of the message.
        PreferenceUtils.setOfflineModeOption(app(), Constants.OfflineModeOption.Enabled.toInt());
        HCViewController activity = launch();

        AlertDialog alert = failLoading();
        assertEquals(Constants.DESC_ERROR_PAGE_LOAD_MESSAGE_FOR_OFFLINE, shadowOf(alert).getMessage().toString());
        // Here the negative button opens OffLineScreen for a result, with the ping request and the
        // reachability request code.
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        SiteDriver.idle();

        ShadowActivity.IntentForResult offline = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(OffLineScreen.class.getName(), offline.intent.getComponent().getClassName());
        assertEquals("ping", offline.intent.getStringExtra(Constants.IntentParams.DATA.toString()));
        assertEquals(Constants.OFFLINE_SCREEN_FOR_SERVER_REACHABILITY, offline.requestCode);
    }

    @Test
    public void aPageThatDoesNotFinishLoadingInTimeIsReported() {
        launch();
        // The session is made valid first, because the last assertion checks that the timeout
        // clears it.
        site("hasvalidsession=YES&sessioninterval=10");

        // A finish that arrives before the timeout cancels the check, so no forceHideLoader call
        // follows.
        site("hcloadstart=YES");
        site("hcloadfinish=YES");
        SiteDriver.idleFor(Constants.APP_LOAD_NOTIFICATION_TIMEOUT);
        assertTrue(injected(Constants.JS_INJECT_CALL_HIDE_LOADER_METHOD_NAME).isEmpty());

        // A start with no finish: after the timeout the loader is forced off, the loading-failure
        // warning appears and the logged-in status is cleared.
        site("hcloadstart=YES");
        SiteDriver.idleFor(Constants.APP_LOAD_NOTIFICATION_TIMEOUT);
        assertEquals(List.of("forceHideLoader()"), injected(Constants.JS_INJECT_CALL_HIDE_LOADER_METHOD_NAME));
        assertEquals(Constants.DESC_WARNING_APP_LOADING_FAILURE_MESSAGE,
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
        assertFalse(GeneralController.getSessionTimeStamp(app()).getLoggedInStatus());
    }
}
