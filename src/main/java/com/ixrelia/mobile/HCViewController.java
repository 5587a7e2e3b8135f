/*
 * Hosts a web app in a WebView and links it to device features such as the camera, location, maps,
 * external links, fingerprint login, the calendar, voice signatures and offline data upload. When
 * the page navigates to a URL carrying certain query parameters, shouldOverrideUrlLoading
 * intercepts it and getQueryAction classifies it into an HCCallType; the matching handler runs and
 * sends its result back by injectDataToSite, which loads a javascript: URL into the shared static
 * WebView. The page answers native questions through the MyJSHandler bridge, whose methods run off
 * the UI thread. A stored Session is kept in step with the page by a five-second timer, touch and
 * focus checks, and session and logout URLs, and the page is told to close the session when it
 * lapses. Many fields are static and the live instance is kept in hcViewControllerInstance, so the
 * static helpers and inner classes depend on onCreate having run.
 */
package com.ixrelia.mobile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.fingerprint.FingerprintManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixrelia.mobile.Database.CalendarEventsDataSource;
import com.ixrelia.mobile.FingerPrintManager.FingerPrintDialogFragment;
import com.ixrelia.mobile.Models.OfflineData;
import com.ixrelia.mobile.VoiceSignature.VoiceSignatureActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener that starts a location capture, as the LocationListener that receives
 * single-update fixes in onLocationChanged, and as the fingerprint dialog's listener that receives
 * results in onFingerPrintAuthComplete.
 */
@SuppressLint("Override")
public class HCViewController extends Activity implements View.OnClickListener, LocationListener,
        FingerPrintDialogFragment.OnFingerPrintAuthCompleteListener {

    /**
     * Static so static helpers such as injectDataToSite and setOnPushNotificationIdRecieved can
     * reach the page without an instance. It is assigned in onCreate, so those helpers must not
     * run before then; a null view there fails inside their try blocks and is only logged.
     */
    public static WebView webViewSite;
    public static ProgressBar webViewProgressbar;
    public static TextView webViewProgressMessage;
    public static AlertDialog alertInternetFailed;
    /**
     * Request code for the image-capture intent, matched again in onActivityResult. The field is
     * static but not final, so changing it while a capture is open would stop onActivityResult
     * from recognising the returning photo.
     */
    public static int HC_CAMERA_ACCESS_IDENTITY = 100;


    //** users current location variables //
    public static LocationManager userLocationManager;

    /**
     * Name of the preferences file that holds the fingerprint registration values, the
     * calendar-created flag and the push registration key. Activity-level values written through
     * getPreferences go to a separate file.
     */
    public static final String HC_SHARED_PREFERENCES = "HCSharedPreferences";
    /**
     * Key under which saveRegistrationKey writes the push registration value and
     * getRegistrationKey reads it back, giving an empty string when nothing is stored.
     */
    private static final String NOTIFICATION_KEY = "NotificationKey";
    /**
     * Reset in onCreate and set after the first page finishes loading without a not-found title,
     * so the page receives showAppUpdateNotification once per activity instance.
     */
    private boolean appUpdateNotificationShown = false;

    /**
     * Provider passed to every requestSingleUpdate. captureUserLocation resets it to GPS for each
     * new capture, and checkForAssistedGPS switches it to the network provider when no fix has
     * arrived by the second delay.
     */
    private String currentLocationProvider = LocationManager.GPS_PROVIDER;
    /**
     * Overwritten with the raw LOCATION_KEY3 value whenever a location request carries a non-blank
     * one; otherwise it keeps the value from the previous request or the default.
     */
    private String accuracyMode = Constants.LOCATION_KEY3_VALUE;
    /**
     * Taken from LOCATION_KEY6 on each location request and reset to false when that parameter is
     * absent. When false, onLocationChanged rejects mock fixes on API 23 and later, and
     * captureUserLocation refuses to start while the older mock-location setting is on.
     */
    private boolean isMockLocationAllowed = false;
    /**
     * Taken from LOCATION_KEY5 on each location request. When true, captureUserLocation also
     * requires the network provider to be enabled, and checkForAssistedGPS may switch to that
     * provider.
     */
    private boolean boolIsAssistedGPSEnabled = false;
    /**
     * Parsed from LOCATION_KEY4 and left at 0 when that parameter is absent or blank.
     */
    private int horizontalAccuracy;
    /**
     * Built from the latitude and longitude parameters of a location request. It is cleared at the
     * start of each request, so a request without coordinates leaves it null.
     */
    private Location clientLocation = null;
    /**
     * Quality name chosen for the most recent launchCamera call. getScaledBitmap reads it when the
     * photo comes back, so it must not change between launching the camera and handling its
     * result.
     */
    private String imageQuality = Constants.Camera_Quality_Low;

    /**
     * Holds an HCLocationDisplayUnit ordinal. It decides whether accuracy values are shown
     * converted to feet or left in meters.
     */
    private int locationDisplayUnit;
    private String pushNotificationId = "";
    /**
     * Values from the launching intent, possibly null. onPageFinished sends them to the page once
     * and then empties them, so later page loads do not send them again.
     */
    private String notificationToken = "", userName = "";

    /**
     * Set by getQueryAction for each external-link URL and read by launchExternalLinks.
     * getQueryAction must therefore run for the same URL first, as shouldOverrideUrlLoading does.
     */
    private boolean openExternalLinkInBrowser = false;

    /**
     * Most recently created instance. It is read by getSharedInstance, the countdown timer's
     * onTick and the WebView client.
     */
    private static HCViewController hcViewControllerInstance;
    /**
     * Base context captured in onCreate. It is used for local broadcasts to the map view and for
     * the notification manager lookup.
     */
    public static Context appContext;
    /**
     * Both dialogs are kept statically and reused: showLocationAlert and
     * showAppLoadingFailureAlert create each one once and later only reset its message.
     */
    public static AlertDialog alertLocationUpdate, alertAppLoadingFailure;
    /**
     * boolStartLocateUser is true only while a location capture is running; validateLocation,
     * onLocationChanged, onFinish and checkForAssistedGPS all test it, and stopLocationUpdates
     * clears it. boolIsPageLoaded is set by the page-load start and finish signals and checked
     * after APP_LOAD_NOTIFICATION_TIMEOUT.
     */
    public static boolean boolStartLocateUser, boolIsPageLoaded;
    /**
     * Capture timer. It is replaced by each captureUserLocation call, and the previous one is
     * cancelled first so two timers never tick at once.
     */
    public CountDownTimer countDownTimer;

    /**
     * Only one toast is kept so that showToast can cancel the previous message before showing a
     * new one, instead of letting messages queue up.
     */
    private  static Toast toast;

    /**
     * Seconds left on the capture timer, set on each tick. captureUserLocation resets it to 0
     * before the timer starts.
     */
    private long gpsCountDownTimeInSec;
    /**
     * Best fix seen during the current capture, meaning the one with the smallest accuracy radius.
     * It is cleared at the start of each capture, on dismiss and on timeout.
     */
    private static Location userLocation;
    /**
     * Hidden directory under the external storage root. The camera writes its photo here;
     * launchCamera creates the directory and onActivityResult deletes the photo and directory once
     * the image has been sent.
     */
    String tempImageSavingDirectory =
            Environment.getExternalStorageDirectory().getAbsolutePath() +
                    "/.GenerationsCharting";
    /**
     * Fixed file the camera is told to write to. A new capture deletes any earlier file first, so
     * only one photo exists at a time.
     */
    String tempImageUri =
            Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/.GenerationsCharting/image1.jpeg";

    /**
     * Overwritten from the query of every URL that getQueryAction parses, and set to null when the
     * parameter is missing. Fingerprint registration stores whatever the most recent URL carried.
     */
    String touchUserName="", touchAgencyCode="";
    /**
     * Ensures forceCloseHCCurrentSession is injected at most once. The timer and both bridge
     * callbacks set it, and only a logout URL in shouldOverrideUrlLoading clears it again.
     */
    boolean isForceAppSessionOutCalled=false;
    /**
     * Device description string built in onPageFinished and sent to the page with the app details.
     */
    String DeviceDetails="";
    /**
     * Set to true just before the app details settings screen is opened.
     */
    boolean isNavigatedToAppSettings = false;

    /**
     * Last URL that failed to load, recorded by showAppLoadingFailurePrompt.
     */
    private String failedLoadedURL = "";
    /**
     * Drives the session poll on a background thread. It is cancelled in onDestroy so ticks stop
     * once the activity is destroyed.
     */
    private Timer sessionTimer;
    /**
     * Sets up the views, requests permissions, starts the session poll, configures the WebView and
     * its bridge, and loads either a matching deep link or the site root. Everything after the
     * instance assignment sits in one try, so an exception in any step skips all later steps,
     * including the first page load, and is only logged.
     */
    @SuppressLint("JavascriptInterface")

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before anything else so that static accessors and callbacks fired during setup
        // can already find this instance.
        hcViewControllerInstance = this;

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        try {
            super.onCreate(savedInstanceState);
            appContext = getBaseContext();
            appUpdateNotificationShown = false;
            setContentView(R.layout.website_view);
            // Requests every missing runtime permission in one prompt at startup. Camera, location
            // and calendar checks made later then usually pass without another prompt.
            requestAllPermissions();

            webViewSite = findViewById(R.id.webViewSiteId);

            //loader related view - start//
            webViewProgressbar = findViewById(R.id.webViewProgressBar);
            webViewProgressMessage = findViewById(R.id.webViewProgressMessage);
            //loader related view - end//
            notificationToken = getIntent().getStringExtra("token");
            userName = getIntent().getStringExtra("userName");
            sessionTimer = new Timer();
            // Runs first after 1 s and then every 5 s on the Timer thread. The body is posted to
            // the UI thread because it touches the WebView and the stored session.
            sessionTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                long current_time_stamp = new Date().getTime();
                                // Reads the session fresh on each tick, so changes made by URLs or
                                // bridge callbacks take effect within one period.
                                Session current = GeneralController.getSessionTimeStamp(getBaseContext());

                                //Don't do any thing user not logged in
                                if (current.getLoggedInStatus() == true) {
                                    if (current.isValid() == true) {
                                        //nothing to do now Session is valid
                                        long d = (current_time_stamp - current.getRecordedTimeStamp());
                                        long diffSeconds = d / 1000;
                                        if (current.getSessionInterval() < diffSeconds) {
                                        }
                                    } else {
                                        // While the map screen is open it is asked to close by
                                        // local broadcast instead. Because the session stays
                                        // invalid and logged in, a later tick after the map closes
                                        // takes the other branch and forces the session close.
                                        if(HCMapViewController.isMapViewActive){
                                                Intent it = new Intent("HCMAP_VIEW");
                                                it.putExtra("action", "close");
                                                LocalBroadcastManager.getInstance(appContext).sendBroadcast(it);
                                            }
                                            else {
                                            // The flag plus the logged-out session written next
                                            // stop later ticks from injecting
                                            // forceCloseHCCurrentSession a second time.
                                            if (isForceAppSessionOutCalled == false) {
                                                isForceAppSessionOutCalled=true;
                                                Log.e("Inside Timer","Timer");
                                                injectDataToSite("forceCloseHCCurrentSession","");
                                                GeneralController.setSessionTimeStamp(getBaseContext(), new Session(0, false, -1));
                                            }
                                         }
                                    }
                                }
                            } catch (Exception e) {
                                Common.log("Method: onCreate, Ex: " + e.getMessage());
                            }
                        }
                    });
                }
            }, 1000, 5000);

            //clear site cache
            webViewSite.clearCache(true);

            //enable javascript
            webViewSite.getSettings().setJavaScriptEnabled(true);
            // DOM storage is enabled so that page scripts using localStorage or sessionStorage
            // keep working inside the WebView.
            webViewSite.getSettings().setDomStorageEnabled(true);
            webViewSite.setWebViewClient(new WebViewClientDelegate());
            webViewSite.setWebChromeClient(new WebViewChromeDelegate());
            // The name MyJSHandler must match the javascript:window.MyJSHandler calls built in
            // onTouch, onWindowFocusChanged, onBackPressed and the calendar-event branch.
            // Otherwise the page's answers never reach JSHandler.
            webViewSite.addJavascriptInterface(new JSHandler(HCViewController.this), "MyJSHandler");

            // On every touch the page is asked whether it shows the login page, with the answer
            // handled by javaScriptFunctionResponse, and then connectivity is checked. The touch
            // is consumed only when the device is offline and the network alert had to be shown
            // again; otherwise the WebView handles it normally.
            webViewSite.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    webViewSite.loadUrl("javascript:window.MyJSHandler.javaScriptFunctionResponse(" + "isShowingLoginPage()" + ")");
                    if (Common.isConnectionAvailable(v.getContext()) == true) {
                        dismissSiteAlert();
                    } else {
                        // An offline touch shows the alert only if showSiteAlert has created it at
                        // least once before and it is not already visible.
                        if (alertInternetFailed != null &&
                                (alertInternetFailed.isShowing() == false)) {
                            showSiteAlert();
                            return true;
                        }
                    }
                    return false;
                }
            });
            // Long presses are turned off so the WebView does not open its text-selection or
            // context actions.
            webViewSite.setLongClickable(false);

            // A link that does not point at the site gives an empty string here, which loadAppUrl
            // turns into the site root.
            String strDeepLinkUrl = "";
            if(getIntent() != null) {
                Uri link = getIntent().getData();
                if(link != null) {
                    strDeepLinkUrl = getSiteDeepLinkUrl(link);
                    Log.e("data added",link.toString());
                }
            }
            loadAppUrl(strDeepLinkUrl);
        } catch (Exception e) {
            Common.log("Method: onCreate, Ex: " + e.getMessage());
        }
    }

    /**
     * Handles a deep link delivered to the running activity the same way onCreate does. An intent
     * without data or with a foreign link reloads the site root over the current page.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("onNewIntent","--------------------");
        String strDeepLinkUrl = "";
        if(intent != null){
            Uri link = intent.getData();
            if(link != null) {
                strDeepLinkUrl = getSiteDeepLinkUrl(link);
            Log.e("data added",link.toString());
            }
        }
        loadAppUrl(strDeepLinkUrl);
    }

    /**
     * Accepts a link only when both its scheme and host equal those of WEBSITE_URL, ignoring case.
     * Path, query and port are not compared, so a same-host link with any path is returned whole,
     * while a missing host or any other host gives an empty string.
     */
    private String getSiteDeepLinkUrl(Uri link) {
        Uri siteUri = Uri.parse(Constants.WEBSITE_URL);
        String linkScheme = link.getScheme();
        String linkHost = link.getHost();
        if (linkScheme != null && linkHost != null
                && linkScheme.equalsIgnoreCase(siteUri.getScheme())
                && linkHost.equalsIgnoreCase(siteUri.getHost())) {
            return link.toString();
        }
        return "";
    }

    /**
     * Each time the window regains focus, for example after a dialog or another app closes, the
     * page is asked about the login page; the answer is handled by
     * javaScriptFunctionResponseWhenFocusChanged.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if(hasFocus){
            webViewSite.loadUrl("javascript:window.MyJSHandler.javaScriptFunctionResponseWhenFocusChanged(" + "isShowingLoginPage()" + ")");
        }
    }

    /**
     * A failed authentication does nothing. A successful one branches on the request type: login
     * sends the stored credentials, registration creates and stores new ones, and deregistration
     * removes them. Each case reports back to the page through injectDataToSite.
     */
    @Override
    public void onFingerPrintAuthComplete(boolean success, String authType) {
        if(success) {
            Map<String, String> customHttpHeaders = new HashMap<>();
            SharedPreferences preferences = getApplicationContext().getSharedPreferences(HC_SHARED_PREFERENCES, Context.MODE_PRIVATE);
            // All three values are read before the branches, so the deregister case below still
            // has the values it is about to remove.
            String userTokenId = preferences.getString(Constants.SP_FINGER_TOKEN_ID, null);
            String userAgencyCode = preferences.getString(Constants.SP_FINGER_AGENCY_CODE, null);
            String userName = preferences.getString(Constants.SP_FINGER_USER_NAME, null);

            if (authType.equals(Constants.TOUCH_AUTH_TYPE_VALUE_LOGIN)) {

                if (userTokenId == null || userTokenId.trim().isEmpty() || userAgencyCode == null || userAgencyCode.trim().isEmpty() || userName == null || userName.trim().isEmpty()) {
                    customHttpHeaders.put(Constants.REGISTERED_FOR_LOCAL_AUTH, Constants.REGISTERED_VALUE_NO);
                } else {
                    customHttpHeaders.put(Constants.REGISTERED_FOR_LOCAL_AUTH, Constants.REGISTERED_VALUE_YES);
                }
                customHttpHeaders.put(Constants.DEVICE_BIOMETRIC_TYPE, Constants.TOUCH_UNLOCK );

                // The stored token and agency code are sent only when all three stored values are
                // non-blank; otherwise the page gets no callback for this login.
                if (userTokenId != null && !userTokenId.trim().isEmpty() && userAgencyCode != null && !userAgencyCode.trim().isEmpty() && userName != null && !userName.trim().isEmpty()) {
                    injectDataToSite(Constants.JS_INJECT_SET_THUMB_LOGIN_DETAILS, quoteForScript(userTokenId) + "," + quoteForScript(userAgencyCode));
                }
            }
            else if(authType.equals(Constants.TOUCH_AUTH_TYPE_VALUE_REG)) {
                // Registration creates a new random token each time, overwriting any earlier one.
                // The token is stored together with the agency code and user name that
                // getQueryAction captured from the request URL.
                String tokenId = UUID.randomUUID().toString();
                preferences.edit().putString(Constants.SP_FINGER_TOKEN_ID, tokenId).apply();
                preferences.edit().putString(Constants.SP_FINGER_AGENCY_CODE, touchAgencyCode).apply();
                preferences.edit().putString(Constants.SP_FINGER_USER_NAME, touchUserName).apply();

                // quoteForScript escapes each value; a null agency code or user name from a URL
                // without those parameters arrives at the page as the string 'null'.
                injectDataToSite(Constants.JS_INJECT_SET_FINGER_PRINT_DETAILS, quoteForScript(tokenId) + "," + quoteForScript(touchAgencyCode) + "," + quoteForScript(touchUserName));
            }
            else if(authType.equals(Constants.TOUCH_AUTH_TYPE_VALUE_DEREG)){
                // Deregistration removes the three values synchronously with commit, then sends
                // the page the values read before removal so it can match them on its side.
                SharedPreferences.Editor editor = preferences.edit();
                editor.remove(Constants.SP_FINGER_TOKEN_ID);
                editor.remove(Constants.SP_FINGER_AGENCY_CODE);
                editor.remove(Constants.SP_FINGER_USER_NAME);
                editor.commit();

                injectDataToSite(Constants.JS_INJECT_SET_THUMB_DEREGISTER_DETAILS, quoteForScript(userTokenId) + "," + quoteForScript(userAgencyCode) + "," + quoteForScript(userName));
            }
        }
    }

    /**
     * Returns the last created instance, or null before any onCreate has run.
     */
    public static HCViewController getSharedInstance() {
        return hcViewControllerInstance;
    }

    public static void test(boolean bTest) {
        Common.log("HCViewController Test Log:" + bTest);
    }

    /**
     * Only acts on the dialog currently held in alertInternetFailed, and only while it is showing.
     * A failure to dismiss, such as a detached window, is logged.
     */
    public void dismissSiteAlert() {
        if (alertInternetFailed != null &&
                (alertInternetFailed.isShowing())) {
            try {
                alertInternetFailed.dismiss();
            } catch (Exception e) {
                Common.log("dismissSiteAlert " + e.getMessage());
            }
        }
    }


    /**
     * Builds a new network-failure dialog on each call and stores it in the static field, so
     * dismissSiteAlert can only reach the most recent one. The Refresh button stays on the dialog
     * while the device is still offline and builds a fresh dialog in that case.
     */
    public void showSiteAlert() {
        // The session is read once when the dialog is shown. Refresh later decides between a
        // connectivity check and a full reload using this snapshot.
        final Session currentSession =GeneralController.getSessionTimeStamp(this);

        String msg = Constants.DESC_ERROR_NW_MESSAGE;
        // Both Enabled and GPS_ONLY count as offline mode being available. Each enables the
        // offline message here and the Offline Mode button below.
        if (PreferenceUtils.getOfflineModeOption(this) == Constants.OfflineModeOption.Enabled.toInt()
                || PreferenceUtils.getOfflineModeOption(this) == Constants.OfflineModeOption.GPS_ONLY.toInt()) {
            msg = Constants.DESC_ERROR_NW_MESSAGE_FOR_OFFLINE;
        }

        alertInternetFailed = Common.getAlert(this,
                Constants.TITLE_WARNING_MESSAGE,
                msg);
        alertInternetFailed.setMessage(msg);
        alertInternetFailed.setCancelable(false);
        alertInternetFailed.setCanceledOnTouchOutside(false);

        if (alertInternetFailed.isShowing() == false) {
            // A placeholder listener is registered so the positive button exists. The real handler
            // is attached in onShow through the button's own click listener, which keeps the
            // dialog from closing by itself when Refresh is tapped.
            alertInternetFailed.setButton(DialogInterface.BUTTON_POSITIVE, "Refresh",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            if (PreferenceUtils.getOfflineModeOption(this) == Constants.OfflineModeOption.Enabled.toInt()
                    || PreferenceUtils.getOfflineModeOption(this) == Constants.OfflineModeOption.GPS_ONLY.toInt()) {
                alertInternetFailed.setButton(DialogInterface.BUTTON_NEGATIVE, "Offline Mode",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent offlineScreen = new Intent(HCViewController.this, OffLineScreen.class);
                                // The result comes back in onActivityResult with
                                // OFFLINE_SCREEN_FOR_NETWORK_FAILURE, which reloads the page.
                                startActivityForResult(offlineScreen, Constants.OFFLINE_SCREEN_FOR_NETWORK_FAILURE);
                            }
                        });
                // getButton gives null until the dialog has been created, so this adjustment is
                // guarded rather than assumed.
                if (alertInternetFailed.getButton(DialogInterface.BUTTON_NEGATIVE) != null) {

                    alertInternetFailed.getButton(DialogInterface.BUTTON_NEGATIVE).setText("Offline Mode");
                    alertInternetFailed.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
                }

            } else {
                if (alertInternetFailed.getButton(DialogInterface.BUTTON_NEGATIVE) != null) {
                    alertInternetFailed.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
                }
            }
            // The back key is consumed, so the dialog can only be left through its buttons.
            alertInternetFailed.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });

            alertInternetFailed.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {

                    Button refreshButton = alertInternetFailed.getButton(AlertDialog.BUTTON_POSITIVE);
                    refreshButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            if (Common.isConnectionAvailable(view.getContext()) == true) {

                                /*load the site here if nothing is loaded yet,
                                 * otherwise recheck the connection or reload
                                 */
                                alertInternetFailed.dismiss();
                                // With no page loaded yet, the site root is loaded with the app's
                                // request header. Otherwise a still-valid session asks the page to
                                // recheck connectivity and keep its state, while an invalid one
                                // reloads the page.
                                if (webViewSite.getUrl() == null) {
                                    Map<String, String> customHttpHeaders = new HashMap<>();
                                    customHttpHeaders.put(Constants.REQUEST_HTTP_HEADER_KEY, Constants.REQUEST_HTTP_HEADER_VALUE);
                                    webViewSite.loadUrl(Constants.WEBSITE_URL, customHttpHeaders);
                                } else {
                                    if(currentSession.isValid()) {
                                        injectDataToSite(Constants.JS_INJECT_CALL_CHECK_NETWORK_CONNECTIVITY,"");
                                    }
                                    else {
                                        webViewSite.reload();
                                    }
                                }
                            } else {
                                showSiteAlert();
                            }
                        }
                    });

                }
            });


            // The dialog is shown only while the activity is not finishing. Showing it on a window
            // that has gone away throws, and that is caught and logged.
            if (!isFinishing()) {
                try {
                    alertInternetFailed.show();
                } catch (Exception ex) {
                    Log.e("HC ERROR", "Error on showing alert dialogue");
                }
            } else {
                Log.e("Is finishing", "" + isFinishing());
            }
        }
    }

    /*navigate to device Home page*/
    public void goToDeviceHomePage() {
        // Moves the user to the launcher without finishing this activity, so returning to the app
        // resumes the current page.
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(homeIntent);
    }

    /**
     * Loads targetUrl, or WEBSITE_URL when targetUrl is empty, adding the app's request header and
     * a fingerprint header. targetUrl must not be null. When offline, nothing loads and the
     * network alert is shown instead.
     */
    public void loadAppUrl(String targetUrl) {
        String strUrl = "";

        if (targetUrl.isEmpty()) {
            strUrl = Constants.WEBSITE_URL;
        } else {
            strUrl = targetUrl;
        }

        if (Common.isConnectionAvailable(this) == true) {

            /*dismiss the internet failure alert
             * if alert is already opened due to interruption
             */
            dismissSiteAlert();
            Map<String, String> customHttpHeaders = new HashMap<>();
            customHttpHeaders.put(Constants.REQUEST_HTTP_HEADER_KEY, Constants.REQUEST_HTTP_HEADER_VALUE);
            // On devices with fingerprint hardware, the header says whether a complete
            // registration is stored, meaning all three values are non-blank. Other devices are
            // marked as non-fingerprint devices.
            if(isFingerPrintHardwareDetected()){
                SharedPreferences preferences = getApplicationContext().getSharedPreferences(HC_SHARED_PREFERENCES, Context.MODE_PRIVATE);
                String userTokenId = preferences.getString(Constants.SP_FINGER_TOKEN_ID, null);
                String userAgencyCode = preferences.getString(Constants.SP_FINGER_AGENCY_CODE, null);
                String userName = preferences.getString(Constants.SP_FINGER_USER_NAME, null);

                if (userTokenId == null || userTokenId.trim().isEmpty() || userAgencyCode == null || userAgencyCode.trim().isEmpty() || userName == null || userName.trim().isEmpty()) {
                    customHttpHeaders.put(Constants.REGISTERED_FOR_LOCAL_AUTH, Constants.REGISTERED_VALUE_NO);
                } else {
                    customHttpHeaders.put(Constants.REGISTERED_FOR_LOCAL_AUTH, Constants.REGISTERED_VALUE_YES);
                }
                customHttpHeaders.put(Constants.DEVICE_BIOMETRIC_TYPE, Constants.TOUCH_UNLOCK );
            }
            else {
                customHttpHeaders.put(Constants.DEVICE_BIOMETRIC_TYPE, Constants.NON_FINGERPRINT_DEVICE );
            }
            webViewSite.loadUrl(strUrl, customHttpHeaders);
        } else {
            showSiteAlert();
        }
    }


    /**
     * Returns false below API 23, when the hardware is absent, and when the service lookup or
     * query throws, for example if the service is null.
     */
    @TargetApi(23)
    public boolean isFingerPrintHardwareDetected() {
        boolean status = false;
        try{
            if (android.os.Build.VERSION.SDK_INT < 23)
                return status;

            FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);

            if (fingerprintManager.isHardwareDetected())
                return true;
        } catch (Exception ex) {
            Common.log("dismissSiteAlert " + ex.getMessage());
        }
        return status;
    }

    /**
     * Returns true only on API 23 or later with at least one enrolled fingerprint. Any exception
     * gives false.
     */
    public boolean isAnyFingerPrintRegisteredOnDevice(){
        boolean status = false;
        try{
            if (android.os.Build.VERSION.SDK_INT < 23)
                return status;
            FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);

            if(fingerprintManager.hasEnrolledFingerprints()) {
                status = true;
            }
            else{
                status = false;
            }
        } catch (Exception e) {
            Common.log("dismissSiteAlert " + e.getMessage());
        }
        return status;
    }

    /**
     * Any click routed to this listener starts a fresh location capture.
     */
    @Override
    public void onClick(View arg0) {
        captureUserLocation();
    }

    /**
     * Does not call super, so the system back action never closes the activity directly. The
     * page's callBackButtonPress answer decides, in javaScriptFunctionResponseOnBackPress.
     */
    @Override
    public void onBackPressed() {
        Common.log("[HCViewController onBackPressed] onBackPressed");
        webViewSite.loadUrl("javascript:window.MyJSHandler.javaScriptFunctionResponseOnBackPress(" + "callBackButtonPress()" + ")");

    }

    /**
     * Reads every known parameter from the URL, then tests parameter groups in a fixed order:
     * session, logout, touch, camera, map, external link, location, notified version, page-load
     * start and finish, calendar, feedback, notification status, settings, voice signature. The
     * first group whose parameters are present decides the result even when its values do not
     * match. For example, a URL with mismatched logout values and valid camera values returns
     * LAUNCH_NIL. Several branches also change state: the session, offline options, location
     * settings and the browser flag.
     */
    public Constants.HCCallType getQueryAction(WebView view, String urlPath) {

        Constants.HCCallType hcKey = Constants.HCCallType.LAUNCH_NIL;

        try {
            // Null or empty input returns LAUNCH_NIL before any parsing.
            if (urlPath == null || urlPath.length() <= 0) {
                return hcKey;
            }

            String paramCameraValueKey1 = null;
            String paramCameraValueKey2 = null;
            String paramMapValueKey1 = null;
            String paramMapValueKey2 = null;
            String paramExtLinkValueKey1 = null;
            String paramExtLinkValueKey2 = null;
            String paramExtLinkValueKey3 = null;
            String paramLocationValueKey1 = null;
            String paramLocationValueKey2 = null;
            String paramLocationValueKey3 = null;
            String paramLocationValueKey4 = null;
            String paramLocationValueKey5 = null;
            String paramLocationValueKey6 = null;
            String paramLocationValueKey7 = null; //Lat
            String paramLocationValueKey8 = null; //Long
            String paramLocationValueKey9 = null; //unit
            String paramSession1 = null;
            String paramSession2 = null;
            String paramLogout1 = null;
            String paramLogout2 = null;
            String paramAppRate1 = null;
            String paramUserNotifyVersion = null;
            String paramEnablehckey = null;
            Uri uri = null;
            String paramPageLoadStart = null;
            String paramPageLoadFinish = null;
            String paramTouchAuthEnabled = null;
            String paramTouchAuthType = null;
            String paramCalendarEvent1 = null;
            String paramCalendarEvent2 = null;
            String paramFeedbackComplete = null;
            String paramFeedbackCancelled = null;
            String paramEnableNotificationSettings = null;
            String paramIsPreferenceScreenVisible = null;
            String paramOfflineModeOption = null;
            String paramEnableVoiceSignature = null;
            String paramVoiceSignatureRequestedUserType = null;
            String paramAgencyCodeValue = null;
            String paramEmailValue = null;

            // This catch handles number-parsing failures in the branches below and returns
            // LAUNCH_NIL. Fields and preferences already written earlier in the same branch keep
            // their new values.
            try {

                uri = Uri.parse(urlPath);
                // Uri.getQueryParameter throws for non-hierarchical URIs such as mailto: or
                // javascript:. In that case every parameter stays null, the field assignments
                // further down are skipped, and the result is LAUNCH_NIL.
                try {
                    Common.log("getEncodedQuery :" + uri.getEncodedQuery());
                    paramCameraValueKey1 = uri.getQueryParameter(Constants.CAMERA_KEY1);
                    paramCameraValueKey2 = uri.getQueryParameter(Constants.CAMERA_KEY2);
                    String paramCameraValueKey3 = uri.getQueryParameter(Constants.CAMERA_KEY3);
                    Common.log("getQuery " + "camValueKey1==:" + paramCameraValueKey1);
                    Common.log("getQuery " + "camValueKey2==:" + paramCameraValueKey2);

                    //** Map Params
                    paramMapValueKey1 = uri.getQueryParameter(Constants.MAP_KEY1);
                    paramMapValueKey2 = uri.getQueryParameter(Constants.MAP_KEY2);

                    Common.log("getQuery " + "mapValueKey1==:" + paramMapValueKey1);
                    Common.log("getQuery " + "mapValueKey2==:" + paramMapValueKey2);

                    //** External link Params
                    paramExtLinkValueKey1 = uri.getQueryParameter(Constants.EXT_LINK_KEY1);
                    paramExtLinkValueKey2 = uri.getQueryParameter(Constants.EXT_LINK_KEY2);
                    paramExtLinkValueKey3 = uri.getQueryParameter(Constants.EXT_LINK_KEY3);

                    Common.log("getQuery " + "extLinkValueKey1==:" + paramExtLinkValueKey1);
                    Common.log("getQuery " + "extLinkValueKey2==:" + paramExtLinkValueKey2);
                    Common.log("getQuery " + "extLinkValueKey3==:" + paramExtLinkValueKey3);

                    //** Location Access params
                    paramLocationValueKey1 = uri.getQueryParameter(Constants.LOCATION_KEY1);
                    paramLocationValueKey2 = uri.getQueryParameter(Constants.LOCATION_KEY2);
                    paramLocationValueKey3 = uri.getQueryParameter(Constants.LOCATION_KEY3);
                    paramLocationValueKey4 = uri.getQueryParameter(Constants.LOCATION_KEY4);
                    paramLocationValueKey5 = uri.getQueryParameter(Constants.LOCATION_KEY5);
                    paramLocationValueKey6 = uri.getQueryParameter(Constants.LOCATION_KEY6);
                    paramLocationValueKey7 = uri.getQueryParameter(Constants.LOCATION_KEY7);
                    paramLocationValueKey8 = uri.getQueryParameter(Constants.LOCATION_KEY8);
                    paramLocationValueKey9 = uri.getQueryParameter(Constants.LOCATION_KEY9);

                    Common.log("getQuery " + "Location ValueKey1==:" + paramLocationValueKey1);
                    Common.log("getQuery " + "Location ValueKey2==:" + paramLocationValueKey2);
                    Common.log("getQuery " + "Location ValueKey3==:" + paramLocationValueKey3);
                    Common.log("getQuery " + "Location ValueKey4==:" + paramLocationValueKey4);
                    Common.log("getQuery " + "Location ValueKey6==:" + paramLocationValueKey6);

                    paramSession1 = uri.getQueryParameter(Constants.SESSION_KEY1);
                    paramSession2 = uri.getQueryParameter(Constants.SESSION_KEY2);
                    Common.log("getQuery " + "Session ValueKey1==:" + paramSession1);
                    Common.log("getQuery " + "Session ValueKey2==:" + paramSession2);

                    paramLogout1 = uri.getQueryParameter(Constants.LOGOUT_KEY1);
                    paramLogout2 = uri.getQueryParameter(Constants.LOGOUT_KEY2);
                    Common.log("getQuery " + "paramLogout2 ValueKey1==:" + paramLogout1);
                    Common.log("getQuery " + "paramLogout2 ValueKey2==:" + paramLogout2);

                    paramAppRate1 = uri.getQueryParameter(Constants.APP_RATE_INTERVAL_KEY1);
                    Common.log("getQuery " + "paramAppRate1 ValueKey1==:" + paramAppRate1);

                    paramUserNotifyVersion = uri.getQueryParameter(Constants.USER_NOTIFIED_VERSION);
                    Common.log("getQuery " + "paramUserNotifyVersion ValueKey1==:" + paramUserNotifyVersion);

                    paramEnablehckey = uri.getQueryParameter(Constants.USER_NOTIFIED_VERSION_ENABLE_KEY);
                    paramPageLoadStart = uri.getQueryParameter(Constants.PAGE_LOAD_START_KEY1);
                    paramPageLoadFinish = uri.getQueryParameter(Constants.PAGE_LOAD_FINISH_KEY1);
                    paramTouchAuthEnabled = uri.getQueryParameter(Constants.LOCAL_AUTH_ENABLED);
                    paramTouchAuthType = uri.getQueryParameter(Constants.TOUCH_AUTH_TYPE_KEY);
                    // These assignments run for every parsed URL, so a URL without the touch
                    // parameters sets both fields to null.
                    touchUserName = uri.getQueryParameter(Constants.TOUCH_AUTH_USER);
                    touchAgencyCode = uri.getQueryParameter(Constants.TOUCH_AUTH_AGENCY_CODE);
                    paramCalendarEvent1 = uri.getQueryParameter(Constants.CALENDAR_EVENT_KEY1);
                    paramCalendarEvent2 = uri.getQueryParameter(Constants.CALENDAR_EVENT_KEY2);
                    Common.log("getQuery " + "paramPageLoadStart ValueKey1==:" + paramPageLoadStart);
                    Common.log("getQuery " + "paramPageLoadFinish ValueKey1==:" + paramPageLoadFinish);
                    paramFeedbackComplete = uri.getQueryParameter(Constants.RATEUS_FEEDBACK_COMPLETED);
                    paramFeedbackCancelled = uri.getQueryParameter(Constants.RATEUS_FEEDBACK_CANCELLED);
                    paramEnableNotificationSettings = uri.getQueryParameter(Constants.IS_APP_NOTIFICATION_ENABLED);
                    paramIsPreferenceScreenVisible = uri.getQueryParameter(Constants.SHOW_NOTIFICATION_SETTINGS);
                    paramOfflineModeOption = uri.getQueryParameter(Constants.OFFLINE_MODE_OPTION);
                    paramAgencyCodeValue = uri.getQueryParameter(Constants.OfflineDataForAutoPopulation.AGENCY_CODE.toString());
                    paramEmailValue = uri.getQueryParameter(Constants.OfflineDataForAutoPopulation.EMAIL_ID.toString());
                    paramEnableVoiceSignature = uri.getQueryParameter(Constants.VOICE_SIGN_KEY1);
                    paramVoiceSignatureRequestedUserType = uri.getQueryParameter(Constants.VOICE_SIGN_KEY2);

                } catch (Exception urlparseex) {
                    Common.log("[HCViewController getQueryAction] URL Parse Exception :" + urlparseex);
                }

                // A non-numeric SESSION_KEY2 makes parseLong throw, which the surrounding catch
                // turns into LAUNCH_NIL before any session is stored.
                if (paramSession1 != null && paramSession2 != null &&
                        paramSession1.trim().length() > 0 && paramSession2.trim().length() > 0 ) {
                    Common.log("SESSION SAVE CALL..");
                    String strSession1 = paramSession1.trim();
                    String strSession2 = paramSession2.trim();
                    long lSessionTime = Long.parseLong(strSession2);

                    Common.log("getQuery " + "Session sessionTime== :" + lSessionTime);

                    // A page-load-finish flag carried on a session URL is applied here, because
                    // the else-if chain below never reaches the page-load-finish branch for this
                    // URL.
                    if(paramPageLoadFinish != null && paramPageLoadFinish.toUpperCase().equals(Constants.PAGE_LOAD_FINISH_KEY1_VALUE.toUpperCase())){
                        setAppLoadingStatus(true);
                    }

                    // For example, a matching SESSION_KEY1 with SESSION_KEY2 of 900 stores
                    // Session(900, true, -1) and continues with the login-time tasks below.
                    if (strSession1.toUpperCase().equals(Constants.SESSION_KEY1_VALUE.toUpperCase())
                            && lSessionTime > 0) {
                        GeneralController.setSessionTimeStamp(view.getContext(), new Session(lSessionTime, true, -1));

                        if(paramAppRate1 != null && paramAppRate1.length() > 0){
                            // A non-numeric interval throws here after the session is already
                            // stored; the catch then returns LAUNCH_NIL and the remaining
                            // login-time tasks are skipped.
                            AppRater.setTimeUntilPrompt(this, Integer.parseInt(paramAppRate1));
                        }
                        try{
                            // Runs on every successful session save, and its failures are only
                            // logged so they cannot block the steps that follow.
                            AppRater.app_launched(this);
                        } catch (Exception appRateException){
                            Common.log("Ex : appRateException getMessage" + appRateException.getMessage());
                        }

                        // Only the Disabled, Enabled and GPS_ONLY codes are stored; any other
                        // number leaves the saved option unchanged, and a non-numeric value throws
                        // to the surrounding catch.
                        if (paramOfflineModeOption != null) {
                            Common.log("paramIsPreferenceScreenVisible..");
                            if (Integer.parseInt(paramOfflineModeOption) == Constants.OfflineModeOption.Disabled.toInt()) {
                                PreferenceUtils.setOfflineModeOption(this, Constants.OfflineModeOption.Disabled.toInt());
                            } else if (Integer.parseInt(paramOfflineModeOption) == Constants.OfflineModeOption.Enabled.toInt()) {
                                PreferenceUtils.setOfflineModeOption(this, Constants.OfflineModeOption.Enabled.toInt());
                            } else if (Integer.parseInt(paramOfflineModeOption) == Constants.OfflineModeOption.GPS_ONLY.toInt()) {
                                PreferenceUtils.setOfflineModeOption(this, Constants.OfflineModeOption.GPS_ONLY.toInt());
                            }
                        }
                        // Each parameter missing from the URL keeps its stored value, and the
                        // caregiver telephony id is always written back unchanged.
                        PreferenceUtils.saveOffineAutoPopulateData(this, paramAgencyCodeValue == null ? PreferenceUtils.getOffineAutoPopulateData(this).getAgencyId() : paramAgencyCodeValue,
                                paramEmailValue == null ? PreferenceUtils.getOffineAutoPopulateData(this).getEmail() : paramEmailValue,
                                PreferenceUtils.getOffineAutoPopulateData(this).getCaregiverTelephonyId());

                        // The preference screen is requested on the page only on the first login
                        // ever recorded, and the flag is set so it is not requested again.
                        if (PreferenceUtils.isFirstEverLogin(this)) {
                            injectDataToSite(Constants.JS_INJECT_CALL_SHOW_PREFERENCE, "'true'");
                            PreferenceUtils.setFirstEverLogin(this);
                        }
                        hcKey = Constants.HCCallType.LAUNCH_SAVE_SESSION;
                    }
                    else {
                        // A mismatched session key or a time of 0 or less forces the page to close
                        // its session and stores a logged-out session. It still returns
                        // LAUNCH_SAVE_SESSION so the bridge URL is swallowed instead of loaded.
                        Log.e("Launch ", "forceCloseHCCurrentSession");
                        injectDataToSite("forceCloseHCCurrentSession","");
                        GeneralController.setSessionTimeStamp(view.getContext(), new Session(0, false, -1));
                        hcKey = Constants.HCCallType.LAUNCH_SAVE_SESSION;
                    }
                } else if (paramLogout1 != null && paramLogout2 != null &&
                        paramLogout1.trim().length() > 0 && paramLogout2.trim().length() > 0) {
                    Common.log("LOGOUT SESSION CALL..");
                    String strLogout1 = paramLogout1.trim();
                    String strLogout2 = paramLogout2.trim();

                    // Both logout values must match; otherwise the result stays LAUNCH_NIL and
                    // none of the later groups are tried.
                    if (strLogout1.toUpperCase().equals(Constants.LOGOUT_KEY1_VALUE.toUpperCase()) &&
                            strLogout2.toUpperCase().equals(Constants.LOGOUT_KEY2_VALUE.toUpperCase())) {
                        GeneralController.setSessionTimeStamp(view.getContext(), new Session(0, false, -1));
                        hcKey = Constants.HCCallType.LAUNCH_SESSION_OUT;
                    }
                }
                else if (paramTouchAuthEnabled != null && paramTouchAuthType != null &&
                        paramTouchAuthEnabled.trim().length() > 0 && paramTouchAuthType.trim().length() > 0) {
                    Common.log("LAUNCH TOUCH LOGIN");
                    String strTouchEnabled = paramTouchAuthEnabled.trim();
                    String strTouchType = paramTouchAuthType.trim();

                    // A matching enabled flag with an unknown auth type, or a non-matching enabled
                    // flag, gives LAUNCH_NIL.
                    if (strTouchEnabled.toUpperCase().equals(Constants.TOUCH_ENABLED_VALUE.toUpperCase())) {
                        if (strTouchType.toUpperCase().equals(Constants.TOUCH_AUTH_TYPE_VALUE_REG.toUpperCase())) {
                            hcKey = Constants.HCCallType.TOUCH_REG;}
                            else if (strTouchType.toUpperCase().equals(Constants.TOUCH_AUTH_TYPE_VALUE_LOGIN.toUpperCase())) {
                            hcKey = Constants.HCCallType.TOUCH_LOGIN;
                        }
                        else if (strTouchType.toUpperCase().equals(Constants.TOUCH_AUTH_TYPE_VALUE_DEREG.toUpperCase())) {
                            hcKey = Constants.HCCallType.TOUCH_DEREG;
                        }
                        else {
                            hcKey = Constants.HCCallType.LAUNCH_NIL;
                        }
                    }
                    else {
                        hcKey = Constants.HCCallType.LAUNCH_NIL;
                    }
                } else if (paramCameraValueKey1 != null && paramCameraValueKey2 != null &&
                        paramCameraValueKey1.trim().length() > 0 && paramCameraValueKey2.trim().length() > 0) {
                    Common.log("LAUNCH_CAMERA CALL..");
                    String strCamValue1 = paramCameraValueKey1.trim();
                    String strCamValue2 = paramCameraValueKey2.trim();
                    if (strCamValue1.toUpperCase().equals(Constants.CAMERA_KEY1_VALUE.toUpperCase()) &&
                            strCamValue2.toUpperCase().equals(Constants.CAMERA_KEY2_VALUE.toUpperCase())) {
                        hcKey = Constants.HCCallType.LAUNCH_CAMERA;
                    }
                } else if (paramMapValueKey1 != null && paramMapValueKey2 != null &&
                        paramMapValueKey1.trim().length() > 0 && paramMapValueKey2.trim().length() > 0) {
                    Common.log("MAP CALL..");
                    String strMapValue1 = paramMapValueKey1.trim();
                    String strMapValue2 = paramMapValueKey2.trim();

                    if (strMapValue1.toUpperCase().equals(Constants.MAP_KEY1_VALUE.toUpperCase()) &&
                            strMapValue2.toUpperCase().equals(Constants.MAP_KEY2_VALUE.toUpperCase())) {
                        hcKey = Constants.HCCallType.LAUNCH_MAP;
                    }
                } else if (paramExtLinkValueKey1 != null && paramExtLinkValueKey2 != null &&
                        paramExtLinkValueKey1.trim().length() > 0 && paramExtLinkValueKey2.trim().length() > 0) {
                    Common.log("EXTERNAL LINK CALL");
                    String strExtLinkValue1 = paramExtLinkValueKey1.trim();
                    String strExtLinkValue2 = paramExtLinkValueKey2.trim();

                    // Reset for each external-link request; it becomes true only when
                    // EXT_LINK_KEY3 matches its value, ignoring case.
                    openExternalLinkInBrowser = false;
                    if (paramExtLinkValueKey3 != null) {
                        String strExtLinkValue3 = paramExtLinkValueKey3.trim();
                        if (strExtLinkValue3 != null && strExtLinkValue3.toUpperCase().equals(Constants.EXT_LINK_KEY3_VALUE.toUpperCase())) {
                            openExternalLinkInBrowser = true;
                        }
                    }

                    if (strExtLinkValue1.toUpperCase().equals(Constants.EXT_LINK_KEY1_VALUE.toUpperCase()) &&
                            strExtLinkValue2.toUpperCase().equals(Constants.EXT_LINK_KEY2_VALUE.toUpperCase())) {
                        hcKey = Constants.HCCallType.LAUNCH_EXTERNAL_LINK;
                    }
                } else if (paramLocationValueKey1 != null && paramLocationValueKey2 != null &&
                        paramLocationValueKey1.trim().length() > 0 && paramLocationValueKey2.trim().length() > 0) {

                    String strLocationValue1 = paramLocationValueKey1.trim();
                    String strLocationValue2 = paramLocationValueKey2.trim();
                    // Location fields are set before the final key check, so they change even when
                    // the request keys turn out not to match.
                    if (paramLocationValueKey3 != null && paramLocationValueKey3.trim().length() > 0) {
                        //** any mode is enabled now
                        accuracyMode = paramLocationValueKey3;
                    }

                    horizontalAccuracy = 0;
                    if (paramLocationValueKey4 != null && paramLocationValueKey4.trim().length() > 0) {
                        // A non-numeric accuracy throws to the surrounding catch, after
                        // accuracyMode has already been updated.
                        horizontalAccuracy = Integer.parseInt(paramLocationValueKey4);
                    }

                    boolIsAssistedGPSEnabled = false;
                    if (paramLocationValueKey5 != null && paramLocationValueKey5.toUpperCase().equals(Constants.LOCATION_KEY5_VALUE.toUpperCase())) {
                        boolIsAssistedGPSEnabled = true;
                    }

                    isMockLocationAllowed = false;
                    if (paramLocationValueKey6 != null && paramLocationValueKey6.toUpperCase().equals(Constants.LOCATION_KEY6_VALUE.toUpperCase())) {
                        isMockLocationAllowed = true;
                    }

                    clientLocation = null; //** release old client provide location for new request
                    // Coordinates are used only when both are present. The Location is created
                    // with an empty provider name, and a non-numeric value throws to the
                    // surrounding catch.
                    if (paramLocationValueKey7 != null && paramLocationValueKey8 != null) {
                        double latClient = Double.parseDouble(paramLocationValueKey7);
                        double lonClient = Double.parseDouble(paramLocationValueKey8);
                        clientLocation = new Location("");
                        clientLocation.setLatitude(latClient);
                        clientLocation.setLongitude(lonClient);
                    }

                    locationDisplayUnit = Constants.HCLocationDisplayUnit.LOCATION_IN_FEET.ordinal();
                    // Feet is the default. Any unit value that differs from LOCATION_KEY9_VALUE
                    // after upper-casing the parameter switches display to meters.
                    if (paramLocationValueKey9 != null && (!paramLocationValueKey9.toUpperCase().equals(Constants.LOCATION_KEY9_VALUE))) {
                        locationDisplayUnit = Constants.HCLocationDisplayUnit.LOCATION_IN_METERS.ordinal();
                    }

                    if (strLocationValue1.toUpperCase().equals(Constants.LOCATION_KEY1_VALUE.toUpperCase()) &&
                            strLocationValue2.toUpperCase().equals(Constants.LOCATION_KEY2_VALUE.toUpperCase())) {
                        hcKey = Constants.HCCallType.LAUNCH_LOCATION_INJECT;
                    }
                } else if (paramEnablehckey !=null && paramEnablehckey.trim().equalsIgnoreCase(Constants.USER_NOTIFIED_VERSION_ENABLE_VALUE) && paramUserNotifyVersion !=null){
                    String strUserNotifiedVersion = paramUserNotifyVersion.trim();
                    Log.v("DEBUG","USER NOTIFIED VERSION UPDATE");
                    Log.v("DEBUG",strUserNotifiedVersion);
                    // The value is stored only when non-blank, and it is compared later with the
                    // app version in onPageFinished.
                    if (!strUserNotifiedVersion.isEmpty()){
                        setUserNotifiedVersion(strUserNotifiedVersion);
                        hcKey = Constants.HCCallType.LAUNCH_USER_NOTIFIED_VERSION;
                    }
                }
                else if (paramPageLoadStart !=null && paramPageLoadStart.trim().equalsIgnoreCase(Constants.PAGE_LOAD_START_KEY1_VALUE)){
                    Common.log("PAGE LOAD START CALLED.....!!");
                    // Marks the page as loading and schedules checkAppLoadingStatus. If no finish
                    // signal arrives within APP_LOAD_NOTIFICATION_TIMEOUT, the session is ended
                    // and the failure alert shown.
                    setAppLoadingStatus(false);
                    hcKey = Constants.HCCallType.CALL_PAGE_LOAD_START;
                }
                else if (paramPageLoadFinish !=null && paramPageLoadFinish.trim().equalsIgnoreCase(Constants.PAGE_LOAD_FINISH_KEY1_VALUE)){
                    Common.log("PAGE LOAD FINISH CALLED.....!!");
                    setAppLoadingStatus(true);
                    hcKey = Constants.HCCallType.CALL_PAGE_LOAD_FINISH;
                }
                else if(paramCalendarEvent1 != null && paramCalendarEvent1.trim().equalsIgnoreCase(Constants.CALENDAR_EVENT_KEY1_VALUE)){
                    Common.log("CALENDAR EVENT CALLED.....!!");
                    // Only classifies the request; shouldOverrideUrlLoading then asks the page for
                    // the event data through the bridge.
                    hcKey = Constants.HCCallType.CALL_CALENDER_EVENT;

                }
                else if (paramFeedbackComplete != null && paramFeedbackComplete.trim().length()>0){
                    Common.log("FeedBack Dialog call..");
                    String strRateUsComplete = paramFeedbackComplete.trim();

                    // Completed and cancelled feedback are both matched against the same response
                    // value; they differ only by which parameter carried it.
                    if (strRateUsComplete.toUpperCase().equals(Constants.RATEUS_FEEDBACK_CANCELLED_OR_COMPLETED_RESPONSE.toUpperCase())){
                        hcKey = Constants.HCCallType.RATEUS_OR_FEEDBACK_COMPLETED;
                    }

                }
                else if (paramFeedbackCancelled != null && paramFeedbackCancelled.trim().length()>0){
                    Common.log("FeedBack Dialog call..");
                    String strRateUsCancelled = paramFeedbackCancelled.trim();
                    if (strRateUsCancelled.toUpperCase().equals(Constants.RATEUS_FEEDBACK_CANCELLED_OR_COMPLETED_RESPONSE.toUpperCase())){
                        hcKey = Constants.HCCallType.RATEUS_OR_FEEDBACK_CANCELLED;
                    }
                }
                else if (paramEnableNotificationSettings != null && paramEnableNotificationSettings.trim().length() > 0) {
                    Common.log("paramEnableNotificationSettings..");
                    if (paramEnableNotificationSettings.trim().toUpperCase().equals(Constants.IS_APP_NOTIFICATION_ENABLED_VALUE.toUpperCase())) {
                        hcKey = Constants.HCCallType.APP_NOTIFICATION_STATUS;
                    }
                }
                else if (paramIsPreferenceScreenVisible != null && paramIsPreferenceScreenVisible.trim().length() > 0) {
                    Common.log("paramIsPreferenceScreenVisible..");
                    if (paramIsPreferenceScreenVisible.trim().toUpperCase().equals(Constants.SHOW_NOTIFICATION_SETTINGS_VALUE.toUpperCase())) {
                        hcKey = Constants.HCCallType.APP_SCREEN_SETTINGS;
                    }
                }
                else if (paramEnableVoiceSignature != null && paramEnableVoiceSignature.trim().length() > 0 &&
                        paramVoiceSignatureRequestedUserType != null && paramVoiceSignatureRequestedUserType.trim().length() > 0) {
                    // Only the first parameter is upper-cased before the comparison. The requested
                    // user type just has to be non-blank here and is read again in
                    // shouldOverrideUrlLoading.
                    if (paramEnableVoiceSignature.toUpperCase().equals(Constants.VOICE_SIGN_KEY1_VALUE)) {
                        hcKey = Constants.HCCallType.LAUNCH_VOICE_SIGN;
                    }
                }
            }catch (Exception e) {
                Common.log("[HCViewController getQueryAction] Ex: " + e);
                hcKey = Constants.HCCallType.LAUNCH_NIL;
            }
        } catch (Exception e) {
            Common.log("[HCViewController getQueryAction] Ex: " + e);
        }

        return hcKey;
    }

    /*
     * To inject data to source site
     */
    public static void injectDataToSite(String strMethodName, String strInjectData) {
        if (strMethodName != null && strMethodName.trim().length() > 0) {
            try {
                final String jsData = "javascript:" + strMethodName + "(" + strInjectData + ");";
                Common.log("JS INJECT: " + strMethodName);
                if(strMethodName.equals(Constants.JS_INJECT_CALL_EVENT_STATUS)) {
                    webViewSite.post(new Runnable() {
                        @Override
                        public void run() {
                            webViewSite.loadUrl(jsData);
                        }
                    });
                }
                else{
                    webViewSite.loadUrl(jsData);
                }
            } catch (Exception e) {
                Common.log("JS INJECT Ex: " + e.getMessage());
            }
        } else {
            Common.log("JS INJECT : Method Name is Invalid");
        }
    }

    /*
     * A value as a single-quoted script string. A javascript: URL is percent-decoded before it
     * runs, so '%' is escaped too.
     */
    private static String quoteForScript(String value) {
        // Backslashes are doubled first so the escapes added afterwards are not doubled again. For
        // example, it's 50% becomes 'it\'s 50\x25'. String.valueOf turns a null into the text
        // null, so a missing value reaches the page as 'null'.
        return "'" + String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'").replace("%", "\\x25") + "'";
    }

    /**
     * Same as injectDataToSite, except the load also passes customHeader, which is captured for
     * the posted case.
     */
    public static void injectDataToSiteForFingerPrintAuthentication(String strMethodName, String strInjectData, final Map<String, String> customHeader) {
        if (strMethodName != null && strMethodName.trim().length() > 0) {
            try {
                final String jsData = "javascript:" + strMethodName + "(" + strInjectData + ");";
                Common.log("JS INJECT: " + strMethodName);
                if(strMethodName.equals(Constants.JS_INJECT_CALL_EVENT_STATUS)) {
                    webViewSite.post(new Runnable() {
                        @Override
                        public void run() {
                            webViewSite.loadUrl(jsData, customHeader);
                        }
                    });
                }
                else{
                    webViewSite.loadUrl(jsData, customHeader);
                }
            } catch (Exception e) {
                Common.log("JS INJECT Ex: " + e.getMessage());
            }
        } else {
            Common.log("JS INJECT : Method Name is Invalid");
        }
    }

    /*
     * To launch Google Map
     */

    public void launchMap(String strMapURL) {

        // The URL is handed to HCMapViewController through its static field before Common.loadView
        // opens that screen, so the field must be set first. When offline, the network alert is
        // shown instead.
        Common.log("LAUNCH MAP - URL :" + strMapURL);

        if (Common.isConnectionAvailable(this) == true) {

            /*dismiss the internet failure alert
             * if alert is already opened due to interruption
             */
            dismissSiteAlert();

            if (strMapURL != null && strMapURL.trim().length() > 0) {
                HCMapViewController.strMapURL = strMapURL;
                Common.loadView(this, HCMapViewController.class);
            } else {
                // The log shows the map view's previous static URL, not the blank argument,
                // because the field is not updated on this path.
                Common.log("LAUNCH MAP - invalid map URL :" +
                        HCMapViewController.strMapURL);
            }
        } else {
            showSiteAlert();
        }
    }

    /*
     * Launch External Links given from the sorce site
     */

    public void launchExternalLinks(String strWebURL) {
        // Opens the URL in an outside viewer when getQueryAction set openExternalLinkInBrowser for
        // it, and in the in-app HCWebViewController otherwise. Blank URLs are only logged, and
        // offline devices get the network alert.
        Common.log("LAUNCH EXTERNAL URL :" + strWebURL);

        if (Common.isConnectionAvailable(this) == true) {

            /*dismiss the internet failure alert
             * if alert is already opened due to interruption
             */
            dismissSiteAlert();

            if (strWebURL != null && strWebURL.trim().length() > 0) {
                if (openExternalLinkInBrowser) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(strWebURL));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // If no installed app can handle the URL, startActivity throws and the
                        // exception is only logged.
                        startActivity(intent);
                    } catch (Exception e) {
                        Common.log("LAUNCH EXTERNAL URL Ex: " + e.getMessage());
                    }
                } else {
                    HCWebViewController.strWebURL = strWebURL;
                    Common.loadView(this, HCWebViewController.class);
                }
            } else {
                Common.log("LAUNCH EXTERNAL invalid web URL :" +
                        HCWebViewController.strWebURL);
            }
        } else {
            showSiteAlert();
        }
    }

    /***************************************************************************
     * Location Access Related functions ****************************************
     ***************************************************************************/

    public void showAlertLocationProviderIssue() {
        // Warns that a needed location provider is off, with a different message when assisted GPS
        // was requested. OK first tells the page the provider is disabled and then opens the
        // location settings, so the page is not left waiting for a result.
        AlertDialog alert = Common.getAlert(this,
                Constants.TITLE_ALERT_MESSAGE,
                Constants.DESC_WARNING_LOCATION_PRIVIDER_MESSAGE);
        if (boolIsAssistedGPSEnabled) {
            //** AGPS message
            alert.setMessage(Constants.DESC_WARNING_LOCATION_PRIVIDER_AGPS_MESSAGE);
        }

        alert.setButton(DialogInterface.BUTTON_NEGATIVE, "OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //** Let send callback location not available error
                        userLocationInjection(null, Constants.HCLocationStatus.LOCATION_PROVIDER_DISABLED);
                        Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(settingsIntent);
                        dialog.dismiss();
                    }
                });

        alert.show();
    }

    /**
     * Reads the global mock-location setting only below API 23, where any value other than 0
     * counts as on. From API 23 it returns false, and mock fixes are caught per fix in
     * onLocationChanged instead.
     */
    public static boolean isMockSettingsON(Context context) {
        // returns true if mock location enabled, false if not enabled.
        boolean isMock = false;
        if (Build.VERSION.SDK_INT < 23) {
            if (!Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION).equals("0"))
                isMock = true;
        }
        return isMock;
    }


    /**
     * Mock detection comes first and overrides the provider: isFromMockProvider on API 18 and
     * later, or on older versions the global setting together with permission from the page.
     * Otherwise gps maps to GPS and network to assisted GPS, and any other provider name,
     * including the empty one, keeps the GPS default.
     */
    private int getLocationType(Location currentLocation) {

        //** default GPS
        int locationType = Constants.HCLocationType.LOCATION_TYPE_GPS.ordinal();
        String locationProvider = currentLocation.getProvider().toLowerCase();

        if (Build.VERSION.SDK_INT >= 18) {
            if (currentLocation.isFromMockProvider()) {
                locationType = Constants.HCLocationType.LOCATION_TYPE_MOCK_LOCATION.ordinal();
                return locationType;
            }
        } else {
            if (isMockLocationAllowed &&
                    Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION).equals("1")) {
                locationType = Constants.HCLocationType.LOCATION_TYPE_MOCK_LOCATION.ordinal();
                return locationType;
            }
        }

        if (locationProvider.equals(LocationManager.GPS_PROVIDER.toLowerCase())) {
            locationType = Constants.HCLocationType.LOCATION_TYPE_GPS.ordinal();
        } else if (locationProvider.equals(LocationManager.NETWORK_PROVIDER.toLowerCase())) {
            locationType = Constants.HCLocationType.LOCATION_TYPE_ASSISTED_GPS.ordinal();
        }
        return locationType;
    }

    /**
     * Accuracy is reported by the platform in meters and converted for display; for example, 10 m
     * shown in feet gives 32.81 feet.
     */
    private void showGpsAccuracyMessage(Location location) {
        if (location != null) {
            if (locationDisplayUnit == Constants.HCLocationDisplayUnit.LOCATION_IN_METERS.ordinal()) {
                showToast("GPS Accuracy is " + convertDistanceForDisplayUnit(location.getAccuracy()) + " meters ", Toast.LENGTH_SHORT);
            } else {
                showToast("GPS Accuracy is " + convertDistanceForDisplayUnit(location.getAccuracy()) + " feet", Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Called on every tick, so alertLocationUpdate must already exist; captureUserLocation shows
     * it before starting the timer. For example, 40 seconds left with a best fix of 12.5 m shown
     * in feet gives a wait message with GPS Accuracy: 41.01 feet.
     */
    public void updateLocationAccessMessage() {
        //initial dialog case
        String strGPSAccuracy = "";
        if (userLocation != null) {
            if (locationDisplayUnit == Constants.HCLocationDisplayUnit.LOCATION_IN_METERS.ordinal()) {
                strGPSAccuracy = "\n\nGPS Accuracy: " + convertDistanceForDisplayUnit(userLocation.getAccuracy()) + " meters";
            } else {
                strGPSAccuracy = "\n\nGPS Accuracy: " + convertDistanceForDisplayUnit(userLocation.getAccuracy()) + " feet";
            }
        }
        String strUpdateTimeMsg = "Please wait for " + gpsCountDownTimeInSec + " sec while an accurate GPS reading is acquired." + strGPSAccuracy;
        alertLocationUpdate.setMessage(strUpdateTimeMsg);
    }


    /**
     * Keeps whichever fix has the smaller accuracy radius; on a tie the earlier fix stays. Passing
     * the stored fix itself, as onTick does, changes nothing.
     */
    private void updateBestLocation(Location toBestLocation) {
        if (userLocation != null) {
            if (toBestLocation.getAccuracy() < userLocation.getAccuracy()) {
                userLocation = toBestLocation;
            }
        } else {
            userLocation = toBestLocation;
        }
    }

    /**
     * Accepts and submits the best fix by a threshold that loosens over time. With more than the
     * first-delay mark remaining, 15 m or better is accepted; after that 30 m or better; at or
     * after the second-delay mark, any fix. For instance, with a 60 s timeout and delays of 10 s
     * and 30 s, the marks fall at 50 and 30 seconds remaining. Returns false when nothing was
     * accepted or no capture is running.
     */
    private boolean validateLocation(Location currentLocation) {
        if (boolStartLocateUser) {
            // With neither a new fix nor a stored one there is nothing to judge, so the capture
            // keeps waiting.
            if (currentLocation == null && userLocation == null) {
                return false;
            }
            updateBestLocation(currentLocation);

            long firstDelayCountDownTimeInSec = (Constants.LOCATION_RETRIEVAL_TIMEOUT_INTERVAL - Constants.GPS_DELAY_FIRST_INTERVAL) / 1000;
            long secondDelayCountDownTimeInSec = (Constants.LOCATION_RETRIEVAL_TIMEOUT_INTERVAL - Constants.GPS_DELAY_SECOND_INTERVAL) / 1000;

            // gpsCountDownTimeInSec counts down, so a value above the first mark means the capture
            // is still early.
            if (gpsCountDownTimeInSec > firstDelayCountDownTimeInSec) {
                if (userLocation.getAccuracy() <= 15) {
                    //** 15 mtrs accepted
                    boolStartLocateUser = false;
                    submitLocationCoordinates(userLocation);
                    return true;
                }
            } else {
                //** past the second delay any reading is accepted
                if (gpsCountDownTimeInSec <= secondDelayCountDownTimeInSec) {
                    boolStartLocateUser = false;
                    submitLocationCoordinates(userLocation);
                    return true;
                }

                if (userLocation.getAccuracy() <= 30) {
                    //** 30 mtrs accepted
                    boolStartLocateUser = false;
                    submitLocationCoordinates(userLocation);
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }


    /**
     * Starts a fresh capture: clears the previous result, resets the provider to GPS, cancels any
     * running timer, checks mock settings and providers, then shows the wait dialog, starts the
     * countdown and asks for a single GPS fix. Without fine location permission it requests it and
     * returns before marking the capture as started, so the page must ask again after the grant.
     */
    public void captureUserLocation() {

        //** for new location request release old once
        userLocation = null;
        currentLocationProvider = LocationManager.GPS_PROVIDER;
        gpsCountDownTimeInSec = 0;

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (userLocationManager == null) {
            userLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }

        //*** evaluate mock provider status and config if only mock pcn settings enabled
        if (isMockLocationAllowed || (isMockSettingsON(getApplicationContext()) == false)) {
            //** GPS LOCATION PROVIDER CHECK Case 1
            if (userLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) == false) {
                boolStartLocateUser = false;
                try {
                    showAlertLocationProviderIssue();
                } catch (Exception ex) {
                    Log.d(Constants.HC_DEBUG_TAG, "LocationProviderIssue  Ex :" + ex);
                }
            }
            //** AGPS LOCATION PROVIDER CHECK Case 2
            else if (boolIsAssistedGPSEnabled && userLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) == false) {
                boolStartLocateUser = false;
                try {
                    showAlertLocationProviderIssue();
                } catch (Exception ex) {
                    Log.d(Constants.HC_DEBUG_TAG, "LocationProviderIssue  Ex :" + ex);
                }
            } else {

                try {
                    /*** Start the countdown timer to get through location updates*/
                    countDownTimer = new CountDownTimer(Constants.LOCATION_RETRIEVAL_TIMEOUT_INTERVAL, 1000) {
                        public void onTick(long millisUntilFinished) {
                            try {
                                gpsCountDownTimeInSec = millisUntilFinished / 1000;

                                long firstDelayCountDownTimeInSec = (Constants.LOCATION_RETRIEVAL_TIMEOUT_INTERVAL - Constants.GPS_DELAY_FIRST_INTERVAL) / 1000;
                                long secondDelayCountDownTimeInSec = (Constants.LOCATION_RETRIEVAL_TIMEOUT_INTERVAL - Constants.GPS_DELAY_SECOND_INTERVAL) / 1000;

                                if(gpsCountDownTimeInSec == secondDelayCountDownTimeInSec){
                                    if(!validateLocation(userLocation)){
                                      checkForAssistedGPS();
                                    }
                                }
                                if(gpsCountDownTimeInSec == firstDelayCountDownTimeInSec){
                                    validateLocation(userLocation);
                                }
                                hcViewControllerInstance.updateLocationAccessMessage();

                            } catch (Exception e) {
                            }
                        }

                        // A capture still running at timeout is ended as unavailable. The stored
                        // fix is cleared first, so a fix that never met a threshold is not sent.
                        public void onFinish() {
                            try {
                                if (boolStartLocateUser) {
                                    boolStartLocateUser = false;
                                    userLocation = null;
                                    submitLocationCoordinates();
                                }
                            } catch (Exception ex) {
                                Log.d(Constants.HC_DEBUG_TAG, "LOCATION ACCESS TIMER STOPPED EX: " + ex);
                            }
                        }
                    };

                    if (boolIsAssistedGPSEnabled) {
                        Criteria locationCriteria = new Criteria();
                        locationCriteria.setHorizontalAccuracy(Criteria.NO_REQUIREMENT);
                        locationCriteria.setVerticalAccuracy(Criteria.NO_REQUIREMENT);
                        locationCriteria.setBearingAccuracy(Criteria.NO_REQUIREMENT);

                        // Both branches then do the same steps with currentLocationProvider, which
                        // is GPS at this point; the best provider chosen by the criteria is not
                        // stored.
                        userLocationManager.getBestProvider(locationCriteria, true);
                        if(checkLocationAccessPermission() == false) {
                            return;
                        }
                        boolStartLocateUser = true;
                        showLocationAlert(this);
                        countDownTimer.start();
                        // A single update gives at most one callback, so onLocationChanged
                        // requests the next one until a fix is accepted or the timer ends.
                        userLocationManager.requestSingleUpdate(currentLocationProvider, this, null);
                    } else {
                        if(checkLocationAccessPermission() == false) {
                            return;
                        }
                        boolStartLocateUser = true;
                        showLocationAlert(this);
                        countDownTimer.start();
                        userLocationManager.requestSingleUpdate(currentLocationProvider, this, null);
                    }
                } catch (Exception ex1) {
                    Log.d(Constants.HC_DEBUG_TAG, "LOCATION ACCESS INJECTION Ex :" + ex1);
                }
            }
        } else {
            // The global mock setting is on and the page has not allowed mock locations. The
            // dialog first tells the page the provider is disabled, then opens developer settings.
            AlertDialog alert = Common.getAlert(this, Constants.TITLE_WARNING_MESSAGE, Constants.DESC_WARNING_TURN_OFF_MOCK_LOCATION_MESSAGE);
            alert.setButton(DialogInterface.BUTTON_POSITIVE, "Go to settings",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //** Let send callback location not available error
                            userLocationInjection(null, Constants.HCLocationStatus.LOCATION_PROVIDER_DISABLED);
                            startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS), 0);
                        }
                    });
            alert.show();
        }
    }

    /**
     * Sends one comma-separated argument list to the page: a found flag, latitude, longitude,
     * status ordinal, location type ordinal and accuracy in meters. A fix at 12.5, -3.25 with 8 m
     * accuracy becomes true,12.5,-3.25,s,t,8.0, where s and t are the ordinals. When a fix is
     * present, the passed status is ignored and LOCATION_NO_ERROR is sent.
     */
    public void userLocationInjection(Location currentLocation, Constants.HCLocationStatus locationgStatus) {
        try {
            String strLocationFlag = "";

            if (currentLocation != null) {
                int locationType = getLocationType(currentLocation);
                Log.d(Constants.HC_DEBUG_TAG, "locationType : " + locationType);

                strLocationFlag = "true" + "," + currentLocation.getLatitude() + "," +
                        currentLocation.getLongitude() + "," + Constants.HCLocationStatus.LOCATION_NO_ERROR.ordinal() + "," +
                        locationType + "," + currentLocation.getAccuracy();
            } else {
                // Without a fix, zero coordinates and accuracy are sent with the given status and
                // the type NONE.
                strLocationFlag = "false" + "," + "0.0" + "," + "0.0" + "," + locationgStatus.ordinal() + "," +
                        Constants.HCLocationType.LOCATION_TYPE_NONE.ordinal() + "," + "0";
            }

            Common.log("LOCATION ACCESS DATA :" + strLocationFlag);
            injectDataToSite(Constants.JS_INJECT_SET_LOCATION_METHOD_NAME, strLocationFlag);
        } catch (Exception ex) {
            Common.log("LOCATION ACCESS Location Ex: " + ex);
        }
    }

    /**
     * Reuses one static dialog, creating it with the given context on first use. Buttons and
     * listeners are attached and the dialog shown only when it is not already visible, so repeated
     * captures do not stack dialogs.
     */
    public void showLocationAlert(Context thisContext) {
        if (alertLocationUpdate == null) {
            alertLocationUpdate = Common.getAlert(thisContext,
                    Constants.TITLE_ALERT_MESSAGE,
                    Constants.DESC_WARNING_LOCATION_RETRIEVING_MESSAGE);
        } else {
            alertLocationUpdate.setMessage(Constants.DESC_WARNING_LOCATION_RETRIEVING_MESSAGE);
        }

        alertLocationUpdate.setCancelable(false);
        alertLocationUpdate.setCanceledOnTouchOutside(false);

        if (!alertLocationUpdate.isShowing()) {
            alertLocationUpdate.setButton(DialogInterface.BUTTON_NEGATIVE, "Dismiss",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

            alertLocationUpdate.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });

            alertLocationUpdate.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {
                    // Dismiss clears the best fix and reports the location as unavailable.
                    // submitLocationCoordinates also stops updates and the timer, so nothing is
                    // reported later for this capture.
                    Button dismissButton = alertLocationUpdate.getButton(AlertDialog.BUTTON_NEGATIVE);
                    dismissButton.setEnabled(true);
                    dismissButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //** for dismiss clear saved user location data
                            //** and send the location unavailable callback
                            userLocation = null;
                            boolStartLocateUser = false;
                            submitLocationCoordinates();
                            alertLocationUpdate.dismiss();
                        }
                    });
                }
            });

            // Cancelling, as stopLocationUpdates and dismissLocationAlert do, simply closes the
            // dialog without reporting a result.
            alertLocationUpdate.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
            alertLocationUpdate.show();

        }
    }

    /**
     * Uses cancel rather than dismiss, so the cancel listener runs as well.
     */
    public static void dismissLocationAlert() {
        if (alertLocationUpdate != null && alertLocationUpdate.isShowing()) {
            alertLocationUpdate.cancel();
        }
    }


    /**
     * Stops updates before reporting so that no later fix can start a second report for the same
     * capture.
     */
    public void submitLocationCoordinates(Location currentLocation) {
        stopLocationUpdates();
        if (currentLocation != null) {
            userLocationInjection(currentLocation, Constants.HCLocationStatus.LOCATION_NO_ERROR);
        } else {
            userLocationInjection(null, Constants.HCLocationStatus.LOCATION_UNAVAILABLE);
        }
    }

    /**
     * Reports the stored best fix, or unavailable when there is none; callers that want to report
     * nothing found clear userLocation first.
     */
    public void submitLocationCoordinates() {
        stopLocationUpdates();
        //** validate the location and according proceed
        if (userLocation != null) {
            userLocationInjection(userLocation, Constants.HCLocationStatus.LOCATION_NO_ERROR);
        } else {
            userLocationInjection(null, Constants.HCLocationStatus.LOCATION_UNAVAILABLE);
        }
    }

    /**
     * Runs at the second-delay mark when validation failed. A stored fix would already have been
     * accepted at that mark, so this mostly handles the case with no fix at all. With assisted GPS
     * it drops the GPS request and asks the network provider instead; otherwise the capture waits
     * for the timeout.
     */
    private void checkForAssistedGPS(){
        if (boolStartLocateUser == true && userLocationManager != null) {
            if (boolIsAssistedGPSEnabled) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(HCViewController.getSharedInstance(),
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            0);
                } else {
                    if (userLocation != null) {
                        boolStartLocateUser = false;
                        submitLocationCoordinates(userLocation);
                    } else {
                        userLocationManager.removeUpdates(this);
                        currentLocationProvider = LocationManager.NETWORK_PROVIDER;
                        userLocationManager.requestSingleUpdate(currentLocationProvider, this, null);
                    }
                }
            }
        }
    }

    /**
     * Ends the capture flag in every case. Only with a location permission held does it
     * unregister, close the dialog and cancel the timer; without one it just requests fine
     * location and leaves both running.
     */
    private void stopLocationUpdates(){
        boolStartLocateUser = false;
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(HCViewController.getSharedInstance(),
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    0);
        } else {
            userLocationManager.removeUpdates(HCViewController.this);
            // Both alertLocationUpdate and countDownTimer are assumed to exist, which holds once
            // captureUserLocation has started a capture.
            alertLocationUpdate.cancel();
            countDownTimer.cancel();
        }
    }

    /**
     * During a capture each fix goes to validateLocation; unaccepted fixes lead to another
     * single-update request. Outside a capture the listener is unregistered and the stored fix
     * discarded. Exceptions are only logged.
     */
    @Override
    public void onLocationChanged(Location location) {
        try {
            if (boolStartLocateUser) {
                  if (Build.VERSION.SDK_INT >= 23) {
                      // From API 23, a mock fix the page did not allow stops the capture and shows
                      // a warning. Because the capture flag is now false, validateLocation below
                      // returns false, and the fix requested next lands in the outside-capture
                      // branch, which unregisters the listener.
                      if ((isMockLocationAllowed == false) && (location.isFromMockProvider() == true)) {
                            boolStartLocateUser = false;
                            countDownTimer.cancel();
                            alertLocationUpdate.dismiss();
                            AlertDialog alert = Common.getAlert(this,Constants.TITLE_WARNING_MESSAGE, Constants.DESC_WARNING_MOCK_LOCATION_DETECTED);
                            alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            //** Let send callback location not available error
                                            userLocationInjection(null, Constants.HCLocationStatus.LOCATION_PROVIDER_DISABLED);
                                            startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS), 0);
                                        }
                                    });
                            alert.show();
                         }
                   }


                // Single updates deliver one fix per request, so a new one is requested whenever
                // the current fix is not good enough.
                if (validateLocation(location) == false) {
                    if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    userLocationManager.requestSingleUpdate(currentLocationProvider, this, null);
                }

            } else {
                userLocation = null;
                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(HCViewController.getSharedInstance(),
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            0);
                    return;
                }
                userLocationManager.removeUpdates(this);
            }
        } catch (Exception ex2) {
            Log.d(Constants.HC_DEBUG_TAG, "LOCATION ACCESS  Change Location Ex: " + ex2);
        }
    }

    // run when the Displayed Provider is disabled
    @Override
    public void onProviderDisabled(String provider) {
        //** perform update on provider status
        if (boolStartLocateUser && provider.equalsIgnoreCase(LocationManager.NETWORK_PROVIDER)) {
            Log.d(Constants.HC_DEBUG_TAG, "LOCATION ACCESS : provider (" + provider + ") is disabled");
            boolStartLocateUser = false;
            showAlertLocationProviderIssue();
        }
    }

    // run when the Displayed Provider is enabled
    @Override
    public void onProviderEnabled(String provider) {
        Log.d(Constants.HC_DEBUG_TAG, "LOCATION ACCESS : provider (" + provider + ") is enabled");
    }

    // run when the the Provider Status changes
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.d(Constants.HC_DEBUG_TAG, "LOCATION ACCESS : provider (" + provider + ") status changed");
    }

    /*
     * Launches the camera with the requested image quality
     */
    public void launchCamera(String imageQuality) {
        // The quality is stored before any check so that getScaledBitmap uses it when the photo
        // returns. When permissions are missing, checkPermission requests them and nothing
        // launches; the grant toast asks the user to try again.
        this.imageQuality = imageQuality;
        try {

            if (isIntentAvailable(this, MediaStore.ACTION_IMAGE_CAPTURE)) {
                try {
                    if(checkPermission()) {
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File file = new File(tempImageUri);
                        File folder = new File(tempImageSavingDirectory);
                        // Any earlier photo is deleted and the directory created one level below
                        // the storage root, so the camera writes into an empty, known path that
                        // onActivityResult reads back.
                        if(file.exists())
                                file.delete();
                        if(!folder.exists())
                                    folder.mkdir();
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                    startActivityForResult(cameraIntent, HC_CAMERA_ACCESS_IDENTITY);
                    }
                } catch (Exception ex) {
                    Log.d(Constants.HC_DEBUG_TAG, "CAMERA Inner EX: " + ex.getMessage());
                }
            } else
            {
                Log.d(Constants.HC_DEBUG_TAG, "CAMERA : Sorry, Camera is not available...!");
                AlertDialog alert = Common.getAlert(this,
                        Constants.TITLE_WARNING_MESSAGE,
                        Constants.DESC_ERROR_CAM_MESSAGE);
                alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alert.show();
            }
        } catch (Exception ex) {
            Log.d(Constants.HC_DEBUG_TAG, "CAMERA Inner EX: " + ex.getMessage());
        }
    }


    /**
     * To save calendar event
     * @param strEventData
     */
    public void setCalendarEvent(String strEventData) {
        // Decodes a Base64 payload split on ±: primary key, secondary key, start, end, then
        // optional title and description, which default to empty. Payloads with fewer than four
        // fields are ignored. The event is then inserted, updated or confirmed unchanged in the
        // app's local calendar, and each outcome is reported to the page as an event status.
        try {
            CalendarEventsDataSource calendarEventsDataSource = new CalendarEventsDataSource(getApplicationContext());
            byte[] eventDataBytes = Base64.decode(strEventData, Base64.DEFAULT);
            String strCalendarEvent = new String(eventDataBytes);
            ArrayList<String> eventData = new ArrayList<>();

            String[] events = strCalendarEvent.split("±");
            if (events.length < 4)
                return;

            eventData.add(events[0]);    //primaryKey
            eventData.add(events[1]);  //secondaryKey
            eventData.add(events[2]);    //start_date
            Long convertedEndDate = convertToMilliSecond(events[3]);
            Long convertedStartDate = convertToMilliSecond(events[2]);

            // An end time that parses earlier than the start is replaced by the start, so the
            // stored event has zero length instead of a negative one.
            if(convertedEndDate.compareTo(convertedStartDate) < 0)
                eventData.add(events[2]);
            else
                eventData.add(events[3]);          //end_date
            if(events.length >= 5)
                eventData.add(events[4]);
            else
                eventData.add("");                                      //title
            if(events.length >= 6)
                eventData.add(events[5]);
            else
                eventData.add("");                                      //description

            SharedPreferences preferences = getApplicationContext().getSharedPreferences(HC_SHARED_PREFERENCES, Context.MODE_PRIVATE);

            Boolean isCalenderCreated = preferences.getBoolean("isCalendarCreated", false);
            // The local calendar is created once, and the flag is only set when this code inserts
            // it. A permission failure reports the denied status and stops.
            if(isCalenderCreated == false)
            {
                long calendarId = getCalendarId();
                if(calendarId == -1)
                {
                    //need to send call back to Homecare
                    injectDataToSite(Constants.JS_INJECT_CALL_EVENT_STATUS, "'" + Constants.CAL_EVENT_PERMISSION_DENIED + "'");
                    return;
                }
                else if (calendarId != Constants.LOCAL_CALENDAR_ID) {

                            long id = Constants.LOCAL_CALENDAR_ID;

                            ContentValues contentValues = new ContentValues();
                            contentValues.put(CalendarContract.Calendars._ID, id);
                            contentValues.put(CalendarContract.Calendars.ACCOUNT_NAME, "HomeCare");
                            contentValues.put(CalendarContract.Calendars.OWNER_ACCOUNT, "HomeCare User");
                            contentValues.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
                            contentValues.put(CalendarContract.Calendars.NAME, "HomeCare calendar");
                            contentValues.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "HomeCare Calendar");
                            contentValues.put(CalendarContract.Calendars.CALENDAR_COLOR, "256323");
                            contentValues.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, 700);

                            Uri.Builder builder = CalendarContract.Calendars.CONTENT_URI.buildUpon();
                            builder.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE,
                                    CalendarContract.ACCOUNT_TYPE_LOCAL);
                            builder.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME,
                                    "HomeCare");
                            builder.appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true");
                            getContentResolver().insert(builder.build(), contentValues);
                    //update preferences to stop multiple creation of calender
                    preferences.edit().putBoolean("isCalendarCreated", true).commit();
                         }
            }
            // Read again after a possible creation, so an insert that did not take effect is
            // reported as the error status instead of continuing.
            long calendarId = getCalendarId();

            if(calendarId == -1)
            {
                //need to send call back to Homecare
                injectDataToSite(Constants.JS_INJECT_CALL_EVENT_STATUS, "'" + Constants.CAL_EVENT_PERMISSION_DENIED + "'");
                return;
            }
            else if(calendarId == Constants.NO_CALENDAR_EXIST)
            {
                //need to send call back to Homecare
                calendarEventResponse(Constants.CAL_EVENT_ERROR_KEY);
                return;
            }

            String checkEvent = calendarEventsDataSource.getSingleEvent(eventData.get(Constants.CAL_PRIMARY_ID));
            // A result of -5 for the primary key moves the lookup to the secondary key, and -5 for
            // both leads to an insert; any other value is treated as a calendar event id.
            if (checkEvent.equals("-5"))  {
                checkEvent = calendarEventsDataSource.getSingleEvent(eventData.get(Constants.CAL_SECONDARY_ID));
                if (checkEvent.equals("-5")) {

                    insertCalendarEvent(eventData);

                } else {
                    getDataFromCalendarTable(checkEvent, eventData);
                }
            } else {
                // When both keys map to ids, the larger one is used; for example, primary 12 and
                // secondary 15 select 15. A value that does not parse stays 0 and loses the
                // comparison.
                int primary = 0,secondary = 0;
                String primaryId= checkEvent;
                checkEvent = calendarEventsDataSource.getSingleEvent(eventData.get(Constants.CAL_SECONDARY_ID));
                try{
                    primary = Integer.parseInt(primaryId);
                    secondary = Integer.parseInt(checkEvent);
                }catch (Exception e){
                    Log.e(Constants.HC_DEBUG_TAG,"Error occured at setCalendarEvent");
                }
                if(secondary>primary)
                    primaryId = checkEvent;
                getDataFromCalendarTable(primaryId, eventData);
            }
        } catch (Exception ex) {
            Log.d(Constants.HC_DEBUG_TAG, "CALENDAR EX: " + ex.getMessage());
        }
    }

    /**
     *To insert calendar event
     * @param eventData
     */
    private void insertCalendarEvent(ArrayList<String> eventData)
    {

        // Writes the event into the local calendar using the device's time zone, then maps both
        // keys to the new provider id in the local data source so later calls find it. Without
        // write permission it returns quietly and the page gets no status.
        CalendarEventsDataSource calendarEventsDataSource = new CalendarEventsDataSource(getApplicationContext());
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.DTSTART, convertToMilliSecond(eventData.get(Constants.CAL_START_DATE)));
        values.put(CalendarContract.Events.DTEND,  convertToMilliSecond(eventData.get(Constants.CAL_END_DATE)));
        values.put(CalendarContract.Events.TITLE, eventData.get(Constants.CAL_TITLE));
        values.put(CalendarContract.Events.DESCRIPTION, eventData.get(Constants.CAL_DESCRIPTION));
        values.put(CalendarContract.Events.CALENDAR_ID, Constants.LOCAL_CALENDAR_ID);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
       if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_CALENDAR)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Uri uri = getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
        long eventID = new Long(uri.getLastPathSegment());
        Log.e("Created Event id",eventID+"");
        String eventKey = eventData.get(Constants.CAL_PRIMARY_ID);
        calendarEventsDataSource.addEvent(eventKey, (int) eventID);

        if(eventData.get(Constants.CAL_SECONDARY_ID)!=null && !eventData.get(Constants.CAL_SECONDARY_ID).equals(""))
            calendarEventsDataSource.addEvent(eventData.get(Constants.CAL_SECONDARY_ID), (int) eventID);
        //need to send call back to Homecare
        calendarEventResponse(Constants.CAL_EVENT_INSERTED_KEY);

    }

    /**
     *To get event data from calendar and compare and perform required operation
     * @param calendarEventID
     * @param eventData
     */
    private void getDataFromCalendarTable(String calendarEventID, ArrayList<String> eventData)
    {
        // Looks up the mapped event in the local calendar, excluding rows marked deleted.
        // Identical title, times and description, comparing text without regard to case, report
        // already-exists; any difference updates the event. When the row is gone, the stale
        // mappings are removed and the event is inserted again. Without read permission it returns
        // without a status.
        CalendarEventsDataSource calendarEventsDataSource = new CalendarEventsDataSource(getApplicationContext());

        ContentResolver contentResolver = getContentResolver();
        String[] eventProjection = new String[]{CalendarContract.Events.TITLE,
                CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND,
                CalendarContract.Events.DESCRIPTION};
        Uri eventUri = CalendarContract.Events.CONTENT_URI;
        String selection = CalendarContract.Events._ID + " = ? AND "
                + CalendarContract.Events.CALENDAR_ID + " = ?" +
                " AND " + " "
                + CalendarContract.Events.DELETED + " != 1 ";
        String[] selectionArgs = new String[]{calendarEventID, Long.toString(Constants.LOCAL_CALENDAR_ID)};

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR)
                != PackageManager.PERMISSION_GRANTED) {
            return;

        }

        Cursor cursor = contentResolver.query(eventUri, eventProjection, selection, selectionArgs, null);
        if (cursor != null) {
            try {
            if (cursor.moveToNext()) {
            String title = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.TITLE));
            long dStartTime= Long.parseLong(cursor.getString(cursor.getColumnIndex(CalendarContract.Events.DTSTART)));
            long longDTEND = Long.parseLong(cursor.getString(cursor.getColumnIndex(CalendarContract.Events.DTEND)));
            String description = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.DESCRIPTION));
            long startTime = convertToMilliSecond(eventData.get(Constants.CAL_START_DATE));
            long endTime = convertToMilliSecond(eventData.get(Constants.CAL_END_DATE));
                // compareDates returns true when the times differ, so both checks below must be
                // false for the event to count as unchanged.
                boolean checkStartDate = compareDates(startTime,dStartTime);
                boolean checkEndDate = compareDates(endTime,longDTEND);
                if (title.equalsIgnoreCase(eventData.get(Constants.CAL_TITLE)) == true
                        && checkStartDate == false
                        && checkEndDate == false
                        && description.equalsIgnoreCase(eventData.get(Constants.CAL_DESCRIPTION)) == true) {
                    //need to send call back to Homecare
                    calendarEventResponse(Constants.CAL_EVENT_ALREADY_EXIST_KEY);
                }
                else
                {
                    updateCalendar(calendarEventID, eventData);
                }
            }
            else if(cursor.getCount() == 0)
            {
                Log.e("Value Not Exists ","*******");
                calendarEventsDataSource.deleteEvent(eventData.get(Constants.CAL_PRIMARY_ID));
                try{
                    if(eventData.get(Constants.CAL_SECONDARY_ID) !=null && eventData.get(Constants.CAL_SECONDARY_ID) !=""){
                        calendarEventsDataSource.deleteEvent(eventData.get(Constants.CAL_SECONDARY_ID));
                }
                    }catch (Exception ex){}
                insertCalendarEvent(eventData);
                
            }
            } finally {
                cursor.close();
            }

        }
    }

    /**
     * Both Calendars come from getInstance and differ only in the millisecond value set here, so
     * this reports whether the two times differ; for example, 1000 and 1000 give false.
     */
    private boolean compareDates(long time1,long time2){
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTimeInMillis(time1);
        cal2.setTimeInMillis(time2);
        return !cal1.equals(cal2);
    }

    /**
     * Codes 1 to 4 map to the inserted, updated, already-exists and error texts; any other code
     * sends an empty string to the page.
     */
    private void calendarEventResponse(int currentStatus) {

        String response = "";
        switch (currentStatus) {
            case 1:
                response = Constants.CAL_EVENT_INSERTED;
                break;
            case 2:
                response = Constants.CAL_EVENT_UPDATED;
                break;
            case 3:
                response = Constants.CAL_EVENT_ALREADY_EXIST;
                break;
            case 4:
                response = Constants.ERROR_EVENT_RESPONSE;
                break;
        }

        injectDataToSite(Constants.JS_INJECT_CALL_EVENT_STATUS, "'" + response + "'");
    }


    /**
     *To update calendar data
     * @param calendarEventID
     * @param eventData
     */
    private void updateCalendar(String calendarEventID,ArrayList<String> eventData){

        // Updates by event id and calendar without the deleted filter used for reading. Exactly
        // one changed row reports updated; zero or several report the error status. Missing write
        // permission returns without a status.
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.DTSTART, convertToMilliSecond(eventData.get(Constants.CAL_START_DATE)));
        values.put(CalendarContract.Events.DTEND,  convertToMilliSecond(eventData.get(Constants.CAL_END_DATE)));
        values.put(CalendarContract.Events.TITLE, eventData.get(Constants.CAL_TITLE));
        values.put(CalendarContract.Events.DESCRIPTION, eventData.get(Constants.CAL_DESCRIPTION));

        ContentResolver contentResolver = getContentResolver();
        Uri updateUri = CalendarContract.Events.CONTENT_URI;
        String selection = CalendarContract.Events._ID + " = ? AND "
                + CalendarContract.Events.CALENDAR_ID + " = ? ";
        String[] selectionArgs = new String[]{calendarEventID, Long.toString(Constants.LOCAL_CALENDAR_ID)};
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        int update = contentResolver.update(updateUri, values, selection, selectionArgs);
        if (update == 1) {
            //need to send call back to Homecare
            calendarEventResponse(Constants.CAL_EVENT_UPDATED_KEY);
        }
        else
        {
            calendarEventResponse(Constants.CAL_EVENT_ERROR_KEY);
        }
    }

    /**
     *To convert String date to milliseconds
     * @param strDate
     */
    private Long convertToMilliSecond(String strDate)
    {
        // Parses day-month-year with a 24-hour time in the device's default time zone. Text that
        // does not parse gives 0 rather than an exception, so a bad date turns into the epoch
        // instead of stopping the caller.
        long currentDate =0;
        SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss",
                Locale.ENGLISH);
        try {
            Date d = f.parse(strDate);
            currentDate = d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return currentDate;
    }

    /**
     * To get calendar id
     */
    private long getCalendarId(){

        // Returns -1 when either calendar permission is missing, NO_CALENDAR_EXIST when the query
        // gives no cursor or no row, and otherwise the id found. The selection pins both the id
        // and the local account type, so a match returns LOCAL_CALENDAR_ID.
        String[] CALENDAR_TYPE_PROJECTION = new String[] {CalendarContract.Calendars._ID};
        String selectionCalendar = CalendarContract.Calendars._ID + " = ? AND "
                + CalendarContract.Calendars.ACCOUNT_TYPE + " = ? ";
        String[] selectionArgsCalendar = new String[] {Long.toString(Constants.LOCAL_CALENDAR_ID),
                CalendarContract.ACCOUNT_TYPE_LOCAL};

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR)
                != PackageManager.PERMISSION_GRANTED) {
            return -1;
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR)
                != PackageManager.PERMISSION_GRANTED) {
            return -1;

        }
        ContentResolver cr = getContentResolver();
        Uri localCalUri = CalendarContract.Calendars.CONTENT_URI;
        Cursor cursor = cr.query(localCalUri, CALENDAR_TYPE_PROJECTION, selectionCalendar, selectionArgsCalendar, null);
        if (cursor == null) {
            return Constants.NO_CALENDAR_EXIST;
        }
        try {
        if (cursor.moveToFirst()) {
            return cursor.getLong(0);
        }
        else
        return  Constants.NO_CALENDAR_EXIST;
        } finally {
            cursor.close();
        }
    }


    /**
     * Dispatches on the request code. Camera results are converted and sent to the page;
     * offline-screen results go back or reload; voice-signature results are sent to the page as
     * success or cancel.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d(Constants.HC_DEBUG_TAG, "onActivityResult: requestCode " + requestCode);

        if(requestCode == HC_CAMERA_ACCESS_IDENTITY)
        {
            if(resultCode == RESULT_OK) {
                try {

                    // The photo is read from the fixed file the camera wrote to, corrected for
                    // orientation, then narrowed to the width for the chosen quality before JPEG
                    // encoding.
                    Bitmap bitmap = ImageFixOrientation.fixOrientation(tempImageUri);
                    bitmap  = getScaledBitmap(bitmap);

                    if (bitmap != null) {
                        ByteArrayOutputStream baoStream = new ByteArrayOutputStream();
                        boolean bRet = bitmap.compress(Bitmap.CompressFormat.JPEG, Constants.CAPTURED_IMAGE_QUALITY, baoStream);
                        if (bRet) {
                            // NO_WRAP keeps the Base64 text on one line. The Base64 alphabet
                            // contains no quote characters, so it can sit inside the single-quoted
                            // argument built next.
                            String strBase64 = Base64.encodeToString(baoStream.toByteArray(), Base64.NO_WRAP);
                            int currentBitmapHeight = bitmap.getHeight();
                            int currentBitmapWidth = bitmap.getWidth();
                            //** prepare data to inject in source site

                            String strImageData = currentBitmapWidth + "," +
                                    currentBitmapHeight + ",'" + strBase64 + "'";
                            Common.log("onActivityResult: " + "Bitmap photo length [" + strBase64.length() + "] " +
                                    "injectDataToSite String:" + strImageData);
                            injectDataToSite(Constants.JS_INJECT_SET_IMAGE_METHOD_NAME,
                                    strImageData);
                            // The temporary file and then its directory are removed; deleting the
                            // directory succeeds only when it is empty.
                            File file = new File(tempImageUri);
                            File folder = new File(tempImageSavingDirectory);
                            if(file.exists())
                                file.delete();
                            if(folder.exists())
                                folder.delete();

                        } else {
                            Common.log("onActivityResult: " +
                                    "Image compression failed :");
                        }
                    } else {
                        Common.log("onActivityResult: " +
                                "Scaled image is null :");
                    }
                } catch (Exception ex) {
                    Common.log("onActivityResult: " +
                            "Camera data bitmap Exception :" + ex);
                }
            }
        }
        else if(requestCode == Constants.OFFLINE_SCREEN_FOR_SERVER_REACHABILITY){
            // The failure prompt loaded about:blank over the failed page, so going back returns to
            // the previous entry in history.
            webViewSite.goBack();
        }
        else if(requestCode == Constants.OFFLINE_SCREEN_FOR_NETWORK_FAILURE) {
            webViewSite.reload();
        }
        else if(requestCode == Constants.VOICE_SIGN_REQUEST) {
            // A successful result sends true with the recorded data and requested user type; a
            // cancelled one sends false with empty data. The result data must carry the user type
            // in both cases.
            if (resultCode == RESULT_OK) {
                String voice_data = data.getStringExtra("voiceData");
                String voiceSignatureRequestedUserType = data.getStringExtra("voiceSignatureRequestedUserType");
                injectDataToSite(Constants.JS_INJECT_CALL_SET_VOICE_SIGN, "true,'" + voice_data + "','" + voiceSignatureRequestedUserType + "'");
            }
            if (resultCode == RESULT_CANCELED) {
                String voiceSignatureRequestedUserType = data.getStringExtra("voiceSignatureRequestedUserType");
                injectDataToSite(Constants.JS_INJECT_CALL_SET_VOICE_SIGN, "false,'','" + voiceSignatureRequestedUserType + "'");
            }
        }
    }

    /**
     * Narrows photos wider than the quality's width while keeping the aspect ratio, with rounding.
     * For example, a 3000x4000 photo at medium (512) becomes 512x683. Narrower photos and null
     * pass through unchanged.
     */
    private Bitmap getScaledBitmap(Bitmap bitmap) {
        Bitmap scaledBitmap = null;
        if (bitmap == null)
            return bitmap;
            float width = bitmap.getWidth();
            float height = bitmap.getHeight();
        Log.d("Pictures", "Width and height are " + width + "--" + height);

        float newWidth = getImageWidthByImageQuality(imageQuality);
        if (width > newWidth) {
            //scale down bitmap
            float ratio = newWidth / width;
            Log.d("Pictures", "scaleRatio " + ratio + "--" + ratio);
            scaledBitmap = Bitmap.createScaledBitmap(bitmap,
                    (Math.round(width * ratio)),
                    (Math.round(ratio * height)), true);
            bitmap = scaledBitmap;
        }
        return bitmap;
    }

    /**
     * A null quality counts as low, and names are compared without regard to case; any unknown
     * name falls back to 256 pixels.
     */
    private int getImageWidthByImageQuality(String imageQuality) {
        int imgWidth = 0;
        if(imageQuality == null)
            imageQuality = Constants.Camera_Quality_Low;

        if (imageQuality.equalsIgnoreCase(Constants.Camera_Quality_Maximum)) {
            imgWidth = 1024;
        } else if (imageQuality.equalsIgnoreCase(Constants.Camera_Quality_High)) {
            imgWidth = 768;
        } else if (imageQuality.equalsIgnoreCase(Constants.Camera_Quality_Medium)) {
            imgWidth = 512;
        } else {
            imgWidth = 256;
        }
        return imgWidth;
    }
    /**
     * Reads the file's size first, picks a target width from the literal quality names, then
     * decodes with a power-of-two sample size that starts at 2. A 3200x2400 image at high (600)
     * halves twice to 800x600, giving a sample size of 8. It also resets imageQuality to low as a
     * side effect, and a missing file gives null.
     */
    private Bitmap decodeFile(File f) {
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(new FileInputStream(f), null, o);

            int reqWidth = 0;
            if (imageQuality.equals("max"))
                reqWidth = 800;
            else if (imageQuality.equals("high"))
                reqWidth = 600;
            else if (imageQuality.equals("medium"))
                reqWidth = 400;
            else
                reqWidth = 200;
            imageQuality = "low";

            int scale = 2;
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            while (true) {
                if (width_tmp / 2 >= reqWidth && height_tmp / 2 >= reqWidth) {
                    width_tmp /= 2;
                    height_tmp /= 2;
                    scale *= 2;
                } else {
                    break;
                }
            }

            //decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            return BitmapFactory.decodeStream(new FileInputStream(f), null, o2);
        } catch (FileNotFoundException e) {
        }
        return null;
    }
    /**
     * Writes the bitmap as scaled.jpeg in the hidden app directory, replacing any earlier file.
     * Bitmap.compress ignores the quality value for PNG output, so 85 has no effect here.
     */
    void saveToLocalDirectory(Bitmap bitmap){
        String extStorageDirectory =
                Environment.getExternalStorageDirectory().getAbsolutePath() +
                        "/.GenerationsCharting";

        File myDir = new File(extStorageDirectory);
        if(!myDir.exists()){
            myDir.mkdirs();
        }
        File file = new File(myDir, "scaled.jpeg");

        if (file.exists ()) file.delete ();
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 85, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For the camera request, one or two results whose first entry was granted show a retry toast,
     * because launchCamera does not resume by itself. For location, exactly one granted result
     * does the same. Other request codes, including the startup request, fall outside both cases
     * and are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case Constants.APP_PERMISSIONS_REQUEST_CAMERA_ACCESS:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults.length <= 2
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this,"Permission granted. Please try again.",
                            Toast.LENGTH_SHORT).show();

                } else {
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            break;


            case Constants.APP_PERMISSIONS_REQUEST_LOCATION_ACCESS:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this,"Permission granted. Please try again.",
                            Toast.LENGTH_LONG).show();

                } else {
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                break;

        }
    }


    /**
     * Checks the camera permission from API 23 only, and requests it when missing. The false
     * result means the caller must wait for the grant and try again.
     */
    public boolean checkCameraAccessPermission()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, Constants.APP_PERMISSIONS_REQUEST_CAMERA_ACCESS);
                return false;
            }

        }
        // code for older APIs
        return true;
    }

    /**
     * Requests camera and storage together in one prompt, listing only the ones not yet granted;
     * returns true only when nothing is missing.
     */
    private boolean checkPermission() {
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int writeStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }
        if (writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),Constants.APP_PERMISSIONS_REQUEST_CAMERA_ACCESS);
            return false;
        }

        return true;
    }

   /**
    * Checks fine location only, so holding only coarse location still counts as missing and
    * triggers a request.
    */
   public boolean checkLocationAccessPermission()
   {
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
           if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
               //We can request the permission.
               requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, Constants.APP_PERMISSIONS_REQUEST_LOCATION_ACCESS);
               return false;
           }
       }
       // code for older APIs
       return true;
   }

    /**
     * Check whether any activity can handle the given action
     *
     * @param context
     * @param action
     */
    public static boolean isIntentAvailable(Context context, String action) {
        boolean bStatus = false;

        try {
            final PackageManager packageManager = context.getPackageManager();
            final Intent intent = new Intent(action);
            List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfo.size() > 0) {
                bStatus = true;
            }
        } catch (Exception cameraEx) {
        }
        return bStatus;
    }


    //Scale the image down to Constants.IMAGE_SCALE_SIZE width
    public Bitmap scaleImage(Bitmap bitmap) {
        Bitmap scaledBitmap = null;
        try {
            Log.d(Constants.HC_DEBUG_TAG, "CAMERA: Bitmap photo size before scaling :WxH (" + bitmap.getWidth() + "," + bitmap.getHeight() + ")");

            float newWidth = Constants.IMAGE_SCALE_SIZE;
            float width = bitmap.getWidth();
            float height = bitmap.getHeight();

            if (width > newWidth) {
                //scale down bitmap
                float ratio = newWidth / width;
                int w = (int) Math.floor(width * ratio);
                int h = (int) Math.floor(ratio * height);

                Log.d(Constants.HC_DEBUG_TAG, "CAMERA:  Bitmap photo proposed size :WxH (" + w + "," + h + ")");
                scaledBitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
                Log.d(Constants.HC_DEBUG_TAG, "CAMERA: Bitmap Scaled image size WxH :(" +
                        scaledBitmap.getWidth() + "," + scaledBitmap.getHeight() + ")");

                bitmap = scaledBitmap;
            }
        } catch (Exception ex) {
            Log.d(Constants.HC_DEBUG_TAG, "CAMERA: Camera data bitmap Exception :" + ex);
            return null;
        }
        return bitmap;
    }

    /**
     * Uploads the queued offline records through the API manager's asynchronous callback. Status
     * 601 clears the queue and shows the server's error body as a warning. Other successful
     * responses log each record and clear the queue. Any other response or failure leaves the
     * queue in place for the next page-load-finish signal.
     */
    private void postDataToOffline(ArrayList<OfflineData> offlineData)
    {

        GenerationsApp.apiManager.postOfflineData(offlineData, new Callback()
        {
            @Override
            public void onResponse(Call call, Response response)
            {
                int StatusCode  = response.code();
               if(StatusCode==601) {
                   Constants.clearOfflineData(HCViewController.this,Constants.FILE_NAME);
                   try {
                       new AlertDialog.Builder(HCViewController.this)
                               .setTitle(Constants.TITLE_WARNING_MESSAGE)
                               .setMessage((response.errorBody().string()))
                               .setCancelable(false)
                               .setPositiveButton(HCViewController.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                   @Override
                                   public void onClick(DialogInterface dialog, int which) {
                                       dialog.cancel();
                                   }
                               })
                               .setIcon(android.R.drawable.ic_dialog_alert).show();
                   } catch (IOException e) {
                       e.printStackTrace();
                   }
               }
                else if(response.isSuccessful())
               {
                   if(response.isSuccessful())
                   {
                       Log.d("Offline data","------------------------------------");
                        for(int i=0;i<offlineData.size();i++)
                        {
                            Log.e("Action",offlineData.get(i).getAction()+"");
                            Log.e("Agency",offlineData.get(i).getAgencyId()+"");
                            Log.e("caretelephony",offlineData.get(i).getCaregiverTelephonyId()+"");
                            Log.e("clienttelephony",offlineData.get(i).getClientTelephonyId()+"");
                            Log.e("date time",offlineData.get(i).getDateTime()+"");
                            Log.e("email",offlineData.get(i).getEmail()+"");
                            Log.e("latitude",offlineData.get(i).getLatitude()+"");
                            Log.e("longitude",offlineData.get(i).getLongitude()+"");
                        }

                       Constants.clearOfflineData(HCViewController.this,Constants.FILE_NAME);
                       Log.e("Success","Successful");

                   }
               }
               else
               {
                   Log.e("Failure","failure");
               }
            }

            @Override
            public void onFailure(Call call, Throwable t)
            {
                Log.e("Failure","failure");

            }
        });
    }

    @Override
    protected void onResume(){
        super.onResume();
        Log.e("On Resume","---------");
    }

    /**
     * Cancels the session timer before the activity goes away so its ticks stop running against a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        if (sessionTimer != null) {
            sessionTimer.cancel();
        }
        super.onDestroy();
    }
    /***
     * Save User Notification version in shared preferences
     * @param userNotifiedVersion
     */
    public void setUserNotifiedVersion(String userNotifiedVersion) {
        // Stored in this activity's own preferences file rather than HC_SHARED_PREFERENCES;
        // onPageFinished reads it back from the same file with a default of 0.0.
        Log.d(Constants.HC_DEBUG_TAG, "USER NOTIFIED VERSION" + userNotifiedVersion);
        SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(Constants.USER_NOTIFIED_VERSION,userNotifiedVersion);
        editor.commit();
    }

    /**
     * Passing false starts a check after APP_LOAD_NOTIFICATION_TIMEOUT, and every start signal
     * schedules its own check. Passing true only sets the flag, which makes any pending check do
     * nothing.
     */
    public void setAppLoadingStatus(Boolean status){
        boolIsPageLoaded = status;
        if(status == false) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        checkAppLoadingStatus();
                    } catch (Exception ex) {
                        Log.d(Constants.HC_DEBUG_TAG, "APP LOADING  Ex: " + ex);
                    }
                }
            }, Constants.APP_LOAD_NOTIFICATION_TIMEOUT);
        }
    }

    /**
     * If no finish signal arrived in time, it hides the page loader, logs the session out, stops
     * loading and shows the failure alert.
     */
    public void checkAppLoadingStatus(){
        if(boolIsPageLoaded == false) {
            injectDataToSite(Constants.JS_INJECT_CALL_HIDE_LOADER_METHOD_NAME, "");
            GeneralController.setSessionTimeStamp(getBaseContext(), new Session(0, false, -1));
            webViewSite.stopLoading();
            showAppLoadingFailureAlert(this);
        }
    }

    // Show Server Reachability Prompt
    private void showAppLoadingFailurePrompt(final String failingUrl) {
        // The failing URL is recorded and replaced by a blank page before the prompt appears.
        // Retry loads the failing URL again. With offline mode available, the other button opens
        // the offline screen with the ping extra; otherwise it ends the process.
        failedLoadedURL = failingUrl;
        webViewSite.loadUrl("about:blank");
        String msg = Constants.DESC_ERROR_PAGE_LOAD_MESSAGE;
        boolean isOfflineModeAvailable = false;
        if (PreferenceUtils.getOfflineModeOption(this) == Constants.OfflineModeOption.Enabled.toInt()
                || PreferenceUtils.getOfflineModeOption(this) == Constants.OfflineModeOption.GPS_ONLY.toInt()) {
            msg = Constants.DESC_ERROR_PAGE_LOAD_MESSAGE_FOR_OFFLINE;
            isOfflineModeAvailable = true;
        }

        AlertDialog alert = Common.getAlert(hcViewControllerInstance, Constants.TITLE_WARNING_MESSAGE, msg);
        alert.setCancelable(false);
        if (isOfflineModeAvailable) {
            alert.setButton(DialogInterface.BUTTON_NEGATIVE, "Offline mode",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent offlineScreen = new Intent(HCViewController.this, OffLineScreen.class);
                            offlineScreen.putExtra(Constants.IntentParams.DATA.toString(), Constants.IntentParams.PING.toString());
                            startActivityForResult(offlineScreen, Constants.OFFLINE_SCREEN_FOR_SERVER_REACHABILITY);
                        }
                    });
        } else {
            alert.setButton(DialogInterface.BUTTON_NEGATIVE, "Close app",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            System.exit(0);
                        }
                    });
        }
        alert.setButton(DialogInterface.BUTTON_POSITIVE, "Retry",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        webViewSite.loadUrl(failingUrl);
                        dialog.dismiss();
                    }
                });
        try {
            alert.show();
        } catch (Exception ex) {
            Common.log("showAppLoadingFailurePrompt" + ex.getMessage());
        }
    }

    /**
     * Reuses one static dialog and attaches its button only when it is not already visible. OK
     * asks the page to hide its loader, passing null, which reaches the script as the argument
     * null.
     */
    public void showAppLoadingFailureAlert(Context thisContext) {
        if (alertAppLoadingFailure == null) {
            alertAppLoadingFailure = Common.getAlert(thisContext,
                    Constants.TITLE_ALERT_MESSAGE,
                    Constants.DESC_WARNING_APP_LOADING_FAILURE_MESSAGE);
        } else {
            alertAppLoadingFailure.setMessage(Constants.DESC_WARNING_APP_LOADING_FAILURE_MESSAGE);
        }

        alertAppLoadingFailure.setCancelable(false);
        alertAppLoadingFailure.setCanceledOnTouchOutside(false);

        if (!alertAppLoadingFailure.isShowing()) {
            alertAppLoadingFailure.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            injectDataToSite(Constants.JS_INJECT_CALL_HIDE_LOADER_METHOD_NAME, null);
                        }
                    });
            alertAppLoadingFailure.show();
        }
    }

    /**
     * Reads the stored registration key and keeps it as the push id when non-empty, then shows the
     * current id in a toast.
     */
    public void HandlePushNotificationRegistration() {
        String registrationKey = getRegistrationKey();
        if (registrationKey == "") {
            registrationKey = getRegistrationKey();
        }
        if (!registrationKey.equals("")) {
            pushNotificationId = registrationKey;
        }
        Toast.makeText(getApplicationContext(), "Device is alreadyRegistered with token" + pushNotificationId, Toast.LENGTH_LONG).show();
    }


    /**
     * Drives the page lifecycle: it shows and hides the loader, sends app details after each
     * successful load, turns load errors into the failure prompt, and intercepts bridge URLs in
     * shouldOverrideUrlLoading.
     */
    public class WebViewClientDelegate extends WebViewClient {

        @Override
        public void onFormResubmission(WebView view, Message dontResend,
                                       Message resend) {
            super.onFormResubmission(view, dontResend, resend);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        /**
         * A title containing Not Found is treated as a failed load. Any other finished page
         * receives the app version, request header value, push id and device details, any one-time
         * notification token, and once per instance the update-notification check.
         */
        @Override
        public void onPageFinished(WebView view, final String pageUrl) {
            hcViewControllerInstance.setLoaderEnabled(false);
            String pageTitle = view.getTitle();
            if(pageTitle != null && pageTitle.contains("Not Found")){
                hcViewControllerInstance.showAppLoadingFailurePrompt(pageUrl);
            } else {
                String currentVersionName = "0.0";
                try {
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    currentVersionName = pInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // SECURITY_PATCH exists only from API 23, so older devices get the description
                // without it.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

                    DeviceDetails = "ManuFacturer :" + android.os.Build.MANUFACTURER + " ,MODEL: " + android.os.Build.MODEL + " ,Brand: " + android.os.Build.BRAND +
                            " ,Version Code: " + android.os.Build.VERSION.RELEASE + " ,OS Version : " +
                            android.os.Build.VERSION.SDK_INT + " ,Patch details : " + android.os.Build.VERSION.SECURITY_PATCH;
                } else {
                    DeviceDetails ="ManuFacturer :"+android.os.Build.MANUFACTURER+" ,MODEL: "+android.os.Build.MODEL+" ,Brand: "+android.os.Build.BRAND+
                            " ,Version Code: "+android.os.Build.VERSION.RELEASE+" ,OS Version : "+
                            android.os.Build.VERSION.SDK_INT;
                }

                pushNotificationId = getRegistrationKey();
                // These values are wrapped in plain single quotes without quoteForScript, unlike
                // the token and version values below.
                injectDataToSite(Constants.JS_INJECT_SET_APP_DETAILS_METHOD_NAME, "'" + currentVersionName + "'," +
                        "'" + Constants.REQUEST_HTTP_HEADER_VALUE + "',"  + "'" + pushNotificationId + "'," + "'" + DeviceDetails + "'");

                // The token and user name are sent once and then emptied, so later page loads do
                // not repeat them.
                if ((notificationToken != null && !notificationToken.isEmpty())) {
                    injectDataToSite(Constants.JS_INJECT_CALL_SET_NOTIFICATION_TOKEN_METHOD_NAME, quoteForScript(notificationToken) + "," + quoteForScript(userName));
                    notificationToken = "";
                    userName = "";
                }
                CookieSyncManager.getInstance().sync();
                super.onPageFinished(view, pageUrl);
                //** the app update notification is shown only once per launch
                if(appUpdateNotificationShown == false) {
                    String userNotifiedVersion = getPreferences(Context.MODE_PRIVATE).getString(Constants.USER_NOTIFIED_VERSION, "0.0");
                    Log.d(Constants.HC_DEBUG_TAG, "showAppUpdateNotification");
                    injectDataToSite("showAppUpdateNotification", quoteForScript(currentVersionName) + ", " + quoteForScript(userNotifiedVersion));
                }
                appUpdateNotificationShown = true;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(Constants.HC_DEBUG_TAG, "onPageStarted");
            // The loader is shown and the WebView made non-clickable until onPageFinished or
            // onReceivedError hides it again.
            hcViewControllerInstance.setLoaderEnabled(true);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            //** Handle app URL loading error code and respective error message
            hcViewControllerInstance.setLoaderEnabled(false);
            super.onReceivedError(view, errorCode, description, failingUrl);
            // For a failing map intent URL that carries a link parameter, that link is opened in
            // an outside viewer instead of showing the failure prompt.
            String link = failingUrl.contains("intent://maps.app") ? Uri.parse(failingUrl).getQueryParameter("link") : null;
            if(link != null){
                Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(link));
                startActivity(intent);
            }
            else {
                hcViewControllerInstance.showAppLoadingFailurePrompt(failingUrl);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(Constants.HC_DEBUG_TAG, "shouldOverrideUrlLoading URL: " + url);

            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
                return true;
            }

            if (Common.isConnectionAvailable(view.getContext()) == true) {
                dismissSiteAlert();
                Constants.HCCallType hcKey = getQueryAction(view,url);
                if(hcKey == Constants.HCCallType.LAUNCH_CAMERA)
                {
                    Log.d(Constants.HC_DEBUG_TAG, "CALL CAMERA.........!");
                    Uri uri = Uri.parse(url);
                    String imageQuality = uri.getQueryParameter(Constants.CAMERA_KEY3);
                    // A blank or missing quality becomes low, and any other value is lower-cased
                    // before launchCamera compares it.
                    if(imageQuality==null || imageQuality.trim().equals(""))
                        imageQuality ="low";
                    else
                        imageQuality = imageQuality.toLowerCase();

                    launchCamera(imageQuality);

                    return true;

                }
                else if(hcKey == Constants.HCCallType.LAUNCH_MAP)
                {
                    Log.d(Constants.HC_DEBUG_TAG, "CALL MAP.........!");
                    launchMap(url);
                    return true;
                }
                else if(hcKey == Constants.HCCallType.TOUCH_REG)
                {
                    Log.d(Constants.HC_DEBUG_TAG, "TOUCH REGISTRATION...!");
                    callFingerPrintFragment(Constants.TOUCH_AUTH_TYPE_VALUE_REG);
                    return true;
                }
                else if(hcKey == Constants.HCCallType.TOUCH_LOGIN)
                {
                    Log.d(Constants.HC_DEBUG_TAG, "TOUCH LOGIN...!");
                    callFingerPrintFragment(Constants.TOUCH_AUTH_TYPE_VALUE_LOGIN);
                    return true;
                }
                else if(hcKey == Constants.HCCallType.TOUCH_DEREG)
                {
                    Log.d(Constants.HC_DEBUG_TAG, "TOUCH DEREG...!");
                    callFingerPrintFragment(Constants.TOUCH_AUTH_TYPE_VALUE_DEREG);
                    return true;
                }
                else if(hcKey == Constants.HCCallType.LAUNCH_EXTERNAL_LINK)
                {
                    Log.d(Constants.HC_DEBUG_TAG, "CALL EXT_LINK.........!");
                    launchExternalLinks(url);
                    return true;
                }
                else if(hcKey == Constants.HCCallType.LAUNCH_LOCATION_INJECT)
                {
                    Log.d(Constants.HC_DEBUG_TAG, "CALL LOCATION INJECT.........!");
                    captureUserLocation();
                    return true;
                }
                else if(hcKey == Constants.HCCallType.LAUNCH_SAVE_SESSION)
                {
                    Log.d(Constants.HC_DEBUG_TAG, "SAVE SESSION CALL.........!");
                    return true;
                }

                else if(hcKey == Constants.HCCallType.LAUNCH_SESSION_OUT)
                {
                    // Logout clears the force-close guard so a later lapsed session can be closed
                    // again. It then deletes the files directly inside the app's document
                    // directory and the directory itself; subdirectories are not emptied first.
                    isForceAppSessionOutCalled = false;
                    Log.d(Constants.HC_DEBUG_TAG, "LOGOUT SESSION CALL.........!");
                    try {
                        File myDir = new File(getExternalFilesDir(null), Constants.documentDirectoryName);
                        if(myDir.exists()){
                            if(myDir.isDirectory()){
                                String[] fileList = myDir.list();
                                for(int i=0;i<fileList.length; i++) {
                                    Log.e("Ondelte",new File(myDir, fileList[i]).getName());
                                    new File(myDir, fileList[i]).delete();
                                }
                            }
                            myDir.delete();
                        }
                    }
                    catch (Exception e){
                        Log.d(Constants.HC_DEBUG_TAG, "ON Delete Exception");
                    }
                    return true;
                }
                else if(hcKey == Constants.HCCallType.LAUNCH_USER_NOTIFIED_VERSION)
                {
                    Log.d(Constants.HC_DEBUG_TAG, "USER NOTIFIED VERSION.........!");
                    return true;
                }
                else if(hcKey == Constants.HCCallType.CALL_PAGE_LOAD_START)
                {
                    Common.log(  "CALL PAGE LOAD START.........!");
                    return true;
                }

                else if(hcKey == Constants.HCCallType.CALL_PAGE_LOAD_FINISH)
                {
                    Log.d(Constants.HC_DEBUG_TAG, "CALL PAGE LOAD FINISH.........!");
                    // Any offline records queued while the page was unreachable are uploaded once
                    // the page reports it has finished loading.
                    if (Constants.getOfflineData(HCViewController.this,Constants.FILE_NAME).size()>0)
                    {
                        Log.e("Inside","post oflline");
                        postDataToOffline(Constants.getOfflineData(HCViewController.this,Constants.FILE_NAME));
                    }

                    return true;
                }
                else if(hcKey == Constants.HCCallType.CALL_CALENDER_EVENT)
                {
                    Log.d(Constants.HC_DEBUG_TAG, "CALENDAR EVENT CALL.........!");
                    // Asks the page for the event payload; its answer arrives in
                    // javaScriptFunctionResponseOnCalendarEvent on the bridge thread.
                    webViewSite.loadUrl("javascript:window.MyJSHandler.javaScriptFunctionResponseOnCalendarEvent(" + "getCalendarEvent()" + ")");
                    return true;
                }
                else if(hcKey == Constants.HCCallType.RATEUS_OR_FEEDBACK_COMPLETED)
                {
                    // A completed rating or feedback is recorded in the rating preferences.
                    SharedPreferences.Editor editor = getSharedPreferences(Constants.PREFS_APP_RATING, Context.MODE_PRIVATE).edit();
                    editor.putBoolean(Constants.APP_RATE_OPTION_KEY, true);
                    editor.commit();
                    Log.d(Constants.HC_DEBUG_TAG, "RATEUS_OR_FEEDBACK_COMPLETED.........!");
                    return true;
                }
                else if(hcKey == Constants.HCCallType.RATEUS_OR_FEEDBACK_CANCELLED)
                {
                    Log.d(Constants.HC_DEBUG_TAG, "RATEUS_OR_FEEDBACK_CANCELLED.........!");
                    // A cancelled rating or feedback stores the current time as the start of the
                    // next rating interval.
                    SharedPreferences.Editor editor = getSharedPreferences(Constants.PREFS_APP_RATING, Context.MODE_PRIVATE).edit();
                    editor.putLong(Constants.APP_RATE_INTERVAL_START_DATE_KEY, System.currentTimeMillis());
                    editor.commit();
                    return true;
                }
                else if(hcKey == Constants.HCCallType.APP_NOTIFICATION_STATUS){
                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(HCViewController.appContext);

                    boolean areNotificationsEnabled = notificationManager.areNotificationsEnabled();
                    // The page's notification popup is requested only when notifications are
                    // disabled; when they are enabled, the page gets no reply.
                    if(areNotificationsEnabled == false){
                        injectDataToSite(Constants.JS_INJECT_CALL_SHOW_APP_NOTIFICATION_ENABLED_POPUP, "'false'");
                    }
                    return true;
                }
                else if(hcKey == Constants.HCCallType.APP_SCREEN_SETTINGS){
                    isNavigatedToAppSettings = true;
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                    return true;
                }
                else if(hcKey == Constants.HCCallType.LAUNCH_VOICE_SIGN){
                    // The requested user type and time limit are forwarded as extras, and the
                    // result returns in onActivityResult under VOICE_SIGN_REQUEST.
                    Uri uri = Uri.parse(url);

                    String voiceSignatureRequestedUserType = uri.getQueryParameter(Constants.VOICE_SIGN_KEY2);
                    String voiceSignatureTimeLimit = uri.getQueryParameter(Constants.VOICE_SIGN_KEY3);
                    Intent intent = new Intent(HCViewController.this.getApplicationContext(), VoiceSignatureActivity.class);
                    intent.putExtra("voiceSignatureRequestedUserType", voiceSignatureRequestedUserType);
                    intent.putExtra("voiceSignatureTimeLimit", voiceSignatureTimeLimit);
                    startActivityForResult(intent, Constants.VOICE_SIGN_REQUEST);
                    return true;
                }
                Log.d(Constants.HC_DEBUG_TAG, "OTHER THAN MAP / CAMERA / SESSION SAVE/ LOGOUT REQUEST.........!");
                return false;
            }
            else
                showSiteAlert();
            return true;

        }
    }

    public class JSHandler{
        Context ctx;
        public JSHandler(Context ctx)
        {
            this.ctx = ctx;

        }

        /**
         * Receives the page's answer to the login-page question sent on each touch. A value of
         * true, ignoring case, marks the user logged out. Otherwise a valid session is stored
         * again with the same interval, and an invalid one triggers a single forced session close
         * on the WebView's thread.
         */
        @JavascriptInterface
        public void javaScriptFunctionResponse(String value) {

            try {
                Log.e("Entered","javaScriptFunctionResponse");
                boolean isShowsLoginPage = Boolean.parseBoolean(value);

                if (isShowsLoginPage) {
                    Log.e("isShowsLoginPage", "" + isShowsLoginPage);
                    GeneralController.setSessionTimeStamp(ctx, new Session(0, false, -1));
                } else {
                    final Session current = GeneralController.getSessionTimeStamp(ctx);
                    Log.e("current.isValid()", "" + current.isValid());
                    if (current.isValid()) {
                        GeneralController.setSessionTimeStamp(ctx, new Session(current.getSessionInterval(), true, -1));
                    } else {
                        Common.log("JS INJECT:" + "forceCloseHCCurrentSession");

                        webViewSite.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isForceAppSessionOutCalled == false) {
                                    isForceAppSessionOutCalled = true;
                                    webViewSite.loadUrl("javascript:" + "forceCloseHCCurrentSession" + "();");
                                    GeneralController.setSessionTimeStamp(ctx, new Session(0, false, -1));
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {
                Common.log("HCViewController-->JSHandler -->javaScriptFunctionResponse Ex: " + e.getMessage());
            }
        }


        /**
         * Same as javaScriptFunctionResponse, except a valid session is left as it is instead of
         * being stored again, so regaining focus alone does not rewrite the session.
         */
        @JavascriptInterface
        public void javaScriptFunctionResponseWhenFocusChanged(String value) {

            try {
                Log.e("Entered","javaScriptFunctionResponseWhenFocusChanged");
                boolean isShowsLoginPage = Boolean.parseBoolean(value);
                Log.e("isShowsLoginPage",""+isShowsLoginPage);
                if (isShowsLoginPage) {
                    GeneralController.setSessionTimeStamp(ctx, new Session(0, false, -1));
                } else {
                    final Session current = GeneralController.getSessionTimeStamp(ctx);
                    Log.e("current.isValid()",""+current.isValid());
                    if (!current.isValid()) {
                        Common.log("JS INJECT:" + "forceCloseHCCurrentSession");

                        webViewSite.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isForceAppSessionOutCalled == false) {
                                    isForceAppSessionOutCalled = true;
                                    webViewSite.loadUrl("javascript:" + "forceCloseHCCurrentSession" + "();");
                                    GeneralController.setSessionTimeStamp(ctx, new Session(0, false, -1));
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {
                Common.log("HCViewController-->JSHandler -->javaScriptFunctionResponseWhenFocusChanged Ex: " + e.getMessage());
            }
        }

        @JavascriptInterface
        public void javaScriptFunctionResponseOnCalendarEvent(String value) {
            try {
                Log.e("Entered","javaScriptFunctionResponseOnCalendarEvent");
                // Runs setCalendarEvent on the bridge thread. Its status replies use
                // JS_INJECT_CALL_EVENT_STATUS, which injectDataToSite posts to the WebView, so
                // they are delivered from here as well.
                if(value != null) {
                    setCalendarEvent(value);
                }
                else
                {
                    calendarEventResponse(Constants.CAL_EVENT_ERROR_KEY);
                }
            } catch (Exception e) {
                Common.log("HCViewController-->JSHandler -->javaScriptFunctionResponseOnCalendarEvent Ex: " + e.getMessage());
            }
        }

        /**
         * The page's back-press answer. Only HAS_BACK_PAGE closes the app's activities in this
         * task through finishAffinity; other values leave the page to handle back itself, and null
         * sends the error event status.
         */
        @JavascriptInterface
        public void javaScriptFunctionResponseOnBackPress(String value) {
            try {
                Log.e("Entered","javaScriptFunctionResponseOnBackPress");
                if(value != null) {
                    if(value.equals(Constants.HAS_BACK_PAGE)) {
                        HCViewController.this.finishAffinity();
                    }
                }
                else
                {
                    ErrorEventResponse();
                }
            } catch (Exception e) {
                Common.log("HCViewController-->JSHandler -->javaScriptFunctionResponseOnBackPress Ex: " + e.getMessage());
            }
        }

    }

    /**
     * Shows or hides the progress views together and makes the WebView non-clickable while
     * loading.
     */
    public void setLoaderEnabled(Boolean enabled) {
        if (enabled) {
            webViewProgressbar.setVisibility(View.VISIBLE);
            webViewProgressMessage.setVisibility(View.VISIBLE);
            webViewSite.setClickable(false);
        } else {
            webViewProgressbar.setVisibility(View.GONE);
            webViewProgressMessage.setVisibility(View.GONE);
            webViewSite.setClickable(true);
        }
    }

    /**
     * Cancels the previous toast first, so rapid accuracy messages replace each other instead of
     * queueing.
     */
    public void showToast(String msg, int duration) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this.getBaseContext(), msg, duration);
        toast.show();

    }

    // convert meters to feet when the display unit is feet
    public double convertDistanceForDisplayUnit(float fDistance) {
        double fDis = fDistance;
        if (locationDisplayUnit == Constants.HCLocationDisplayUnit.LOCATION_IN_FEET.ordinal())
            fDis = fDis * 3.28084;

        DecimalFormat df = new DecimalFormat("##.##");
        return Double.parseDouble(df.format(fDis));

    }

    /**
     * Static so it can be called without an instance once a push id arrives. It resends the app
     * details with the new id and a single space in place of the device details.
     */
    public static void setOnPushNotificationIdRecieved(String pushNotificationId,String version){
        Log.e("id",""+pushNotificationId);
        Log.e("versionName",""+version);
        injectDataToSite(Constants.JS_INJECT_SET_APP_DETAILS_METHOD_NAME, "'" + version + "','" + Constants.REQUEST_HTTP_HEADER_VALUE + "'," + "'" + pushNotificationId + "',' '");
    }

    /**
     * Gathers every missing camera, storage, location and calendar permission into a single
     * prompt. Results under ALL_APP_PERMISSIONS_REQUEST are not handled in
     * onRequestPermissionsResult.
     */
    void requestAllPermissions()
    {
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int writeStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int locationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int writeCalendarPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR);
        int readCalendarPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }
        if (writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if(locationPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if(writeCalendarPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_CALENDAR);
        }
        if(readCalendarPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_CALENDAR);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), Constants.ALL_APP_PERMISSIONS_REQUEST);
        }
    }

    /**
     * Returns the stored push registration key, or an empty string when none has been saved.
     */
    public String getRegistrationKey(){

        Context context = getApplicationContext();
        SharedPreferences setting = context.getSharedPreferences(HC_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        return setting.getString(NOTIFICATION_KEY, "");
    }

    /**
     * Writes the key synchronously with commit, so getRegistrationKey sees it straight away.
     */
    public void saveRegistrationKey(String registrationKey){
        Context context = getApplicationContext();
        SharedPreferences setting = context.getSharedPreferences(HC_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putString(NOTIFICATION_KEY, registrationKey);
        editor.commit();
    }

    private void ErrorEventResponse() {
        injectDataToSite(Constants.JS_INJECT_CALL_EVENT_STATUS, "'" + Constants.ERROR_EVENT_RESPONSE + "'");
    }

    /**
     * Shows the fingerprint dialog for login, deregistration or, for any other value,
     * registration, first removing any dialog fragment already shown under the same tag. Devices
     * without an enrolled fingerprint send the page the no-fingerprint callback instead. The
     * result comes back in onFingerPrintAuthComplete.
     */
    private void callFingerPrintFragment(String strRequestedFrom){
        if (isAnyFingerPrintRegisteredOnDevice()) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            Fragment prev = getFragmentManager().findFragmentByTag("dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            FingerPrintDialogFragment fingerPrintDialogFragment = new FingerPrintDialogFragment();
            Bundle bundle = new Bundle();
            if(strRequestedFrom.equals(Constants.TOUCH_AUTH_TYPE_VALUE_LOGIN)) {
                bundle.putString(Constants.TOUCH_CALL_FROM, Constants.TOUCH_AUTH_TYPE_VALUE_LOGIN);
            }
            else if(strRequestedFrom.equals(Constants.TOUCH_AUTH_TYPE_VALUE_DEREG)) {
                bundle.putString(Constants.TOUCH_CALL_FROM, Constants.TOUCH_AUTH_TYPE_VALUE_DEREG);
            }
            else {
                bundle.putString(Constants.TOUCH_CALL_FROM, Constants.TOUCH_AUTH_TYPE_VALUE_REG);
            }
            fingerPrintDialogFragment.setArguments(bundle);
            fingerPrintDialogFragment.show(ft, "dialog");
        } else {
            injectDataToSite(Constants.JS_INJECT_SET_NO_THUMB_REGISTRED, "1004");
        }
    }

    /**
     * Each override defers to WebChromeClient's default behaviour. The class is static, so it
     * keeps no reference to the activity.
     */
    public static class WebViewChromeDelegate extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
            return super.onJsBeforeUnload(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        @Override
        public boolean onJsTimeout() {
            return super.onJsTimeout();
        }

        @Override
        public void	onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

}
