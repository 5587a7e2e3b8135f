/*
 * Drives the fingerprint flow of HCViewController under Robolectric. Each test launches the
 * activity, feeds it local-auth query strings through SiteDriver.site and plays the sensor's
 * outcome on the shadow FingerprintManager. It then checks the JavaScript calls listed by
 * SiteDriver.injected, the extra headers on the last site load and the HCSharedPreferences
 * entries. Registration stores a token, an agency code and a user name; login and deregistration
 * read them back, and deregistration removes them. The sensor is set up in the @Before method so
 * that it is ready before any launch().
 */
package com.ixrelia.mobile;

import static com.ixrelia.mobile.SiteDriver.app;
import static com.ixrelia.mobile.SiteDriver.injected;
import static com.ixrelia.mobile.SiteDriver.launch;
import static com.ixrelia.mobile.SiteDriver.site;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FingerprintTest {

    /**
     * Shadow of the app's FingerprintManager; the tests make it succeed, fail or report no
     * enrolled finger.
     */
    private ShadowFingerprintManager sensor;

    /**
     * Hardware present with one enrolled finger is the default;
     * withNoEnrolledFingerTheSiteGetsError1004 lowers the count to zero before it launches.
     */
    @Before
    public void detectTheSensor() {
        sensor = Shadow.extract(app().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
    }

    private static SharedPreferences preferences() {
        return app().getSharedPreferences("HCSharedPreferences", Context.MODE_PRIVATE);
    }

    /**
     * Sends one local-auth request of the given type (REG, LOGIN or DEREG) for a fixed user and
     * agency. The idle() before the success lets the request run first, and the one after lets the
     * result reach the page before the assertions.
     */
    private void touch(String type) {
        assertTrue(site("hclocalauthenabled=YES&hclocalauthtype=" + type + "&user=ann&agencycode=AG7"));
        SiteDriver.idle();
        sensor.authenticationSucceeds();
        SiteDriver.idle();
    }

    @Test
    public void registerThenLoginThenDeregisterWithTheFinger() {
        HCViewController activity = launch();
        // Before any registration, the site load carries BIOMETRIC_TYPE=touch and
        // HAS-REGISTERED-FOR-LOCAL-AUTH=NO.
        assertEquals("touch", shadowOf(HCViewController.webViewSite).getLastAdditionalHttpHeaders().get("BIOMETRIC_TYPE"));
        assertEquals("NO", shadowOf(HCViewController.webViewSite).getLastAdditionalHttpHeaders().get("HAS-REGISTERED-FOR-LOCAL-AUTH"));

        touch("REG");
        // The app generates the token, so the test reads it back and expects that same value in
        // every later call.
        String token = preferences().getString(Constants.SP_FINGER_TOKEN_ID, null);
        assertEquals(Arrays.asList("setFingerPrintDetaiils('" + token + "','AG7','ann')"), injected("setFingerPrintDetaiils"));
        assertEquals("AG7", preferences().getString(Constants.SP_FINGER_AGENCY_CODE, null));
        assertEquals("ann", preferences().getString(Constants.SP_FINGER_USER_NAME, null));
        // A reload is needed to see the header change, because the header is read from the last
        // load.
        activity.loadAppUrl("");
        assertEquals("YES", shadowOf(HCViewController.webViewSite).getLastAdditionalHttpHeaders().get("HAS-REGISTERED-FOR-LOCAL-AUTH"));

        touch("LOGIN");
        assertEquals(Arrays.asList("setLoginDetails('" + token + "','AG7')"), injected("setLoginDetails"));

        touch("DEREG");
        assertEquals(Arrays.asList("setDeregisterDetails('" + token + "','AG7','ann')"), injected("setDeregisterDetails"));
        // Deregistration deletes the token and the user name; the agency code is not checked here.
        assertNull(preferences().getString(Constants.SP_FINGER_TOKEN_ID, null));
        assertFalse(preferences().contains(Constants.SP_FINGER_USER_NAME));
    }

    @Test
    public void aStoredLoginWithoutItsUserNameIsNotRegistered() {
        // A user name of one space counts as absent: even with a token and an agency code stored,
        // the header still says NO.
        preferences().edit().putString(Constants.SP_FINGER_TOKEN_ID, "T-1")
                .putString(Constants.SP_FINGER_AGENCY_CODE, "AG7").putString(Constants.SP_FINGER_USER_NAME, " ").commit();
        HCViewController activity = launch();
        assertEquals("NO", shadowOf(HCViewController.webViewSite).getLastAdditionalHttpHeaders().get("HAS-REGISTERED-FOR-LOCAL-AUTH"));

        preferences().edit().remove(Constants.SP_FINGER_USER_NAME).commit();
        activity.loadAppUrl("");
        assertEquals("NO", shadowOf(HCViewController.webViewSite).getLastAdditionalHttpHeaders().get("HAS-REGISTERED-FOR-LOCAL-AUTH"));
        // Even a successful login callback injects nothing once the user name is gone.
        activity.onFingerPrintAuthComplete(true, Constants.TOUCH_AUTH_TYPE_VALUE_LOGIN);
        assertEquals(Collections.emptyList(), injected("setLoginDetails"));
    }

    @Test
    public void aNameWithAQuoteReachesTheSiteAsOneString() {
        launch();

        // %25 arrives as a percent sign, so the name holds both a quote and %. The expected call
        // escapes them as \' and \x25, which keeps the argument a single JavaScript string
        // literal.
        assertTrue(site("hclocalauthenabled=YES&hclocalauthtype=REG&user=O'Brien%25&agencycode=AG7"));
        SiteDriver.idle();
        sensor.authenticationSucceeds();
        SiteDriver.idle();

        String token = preferences().getString(Constants.SP_FINGER_TOKEN_ID, null);
        assertEquals(Arrays.asList("setFingerPrintDetaiils('" + token + "','AG7','O\\'Brien\\x25')"), injected("setFingerPrintDetaiils"));
    }

    @Test
    public void aFailedFingerReportsNoSuccess() {
        launch();
        site("hclocalauthenabled=YES&hclocalauthtype=REG&user=ann&agencycode=AG7");
        SiteDriver.idle();

        // A failed read must inject no registration call and store no token.
        sensor.authenticationFails();
        SiteDriver.idle();

        assertEquals(Collections.emptyList(), injected("setFingerPrintDetaiils"));
        assertNull(preferences().getString(Constants.SP_FINGER_TOKEN_ID, null));
    }

    @Test
    public void withNoEnrolledFingerTheSiteGetsError1004() {
        // Zero enrolled fingers, set before launch. The site then gets error code 1004 at once,
        // with no sensor step and no idle.
        sensor.setDefaultFingerprints(0);
        launch();

        site("hclocalauthenabled=YES&hclocalauthtype=LOGIN&user=ann&agencycode=AG7");

        assertEquals(Arrays.asList("showTouchAuthenticationErrorMessage(1004)"), injected("showTouchAuthenticationErrorMessage"));
    }
}
