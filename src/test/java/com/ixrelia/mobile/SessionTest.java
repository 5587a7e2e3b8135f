/*
 * Checks how HCViewController keeps the site's login session: the site reports it through special
 * URLs, the app stores it as a Session read back with GeneralController.getSessionTimeStamp, and
 * an expired or unconfirmed session is closed by injecting forceCloseHCCurrentSession. Expiry is
 * produced by backdating lastUpdated in the SessionStorage preferences instead of waiting, and the
 * last test checks Session.isValid directly.
 */
package com.ixrelia.mobile;

import static com.ixrelia.mobile.SiteDriver.app;
import static com.ixrelia.mobile.SiteDriver.injected;
import static com.ixrelia.mobile.SiteDriver.launch;
import static com.ixrelia.mobile.SiteDriver.site;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    private static final long MINUTE = 60_000;

    /**
     * Backdating lastUpdated makes the stored session look that old; for example, now minus 2 *
     * MINUTE is 120000 ms, past a 1-minute interval.
     */
    private static void recordSessionAt(long timeStamp) {
        app().getSharedPreferences("SessionStorage", Context.MODE_PRIVATE).edit()
                .putLong("lastUpdated", timeStamp).commit();
    }

    @Test
    public void theSiteStoresTheSessionAndAnExpiredOneIsClosedOnce() throws Exception {
        HCViewController activity = launch();

        // site returns true when the app handles the URL itself; offlineModeOption=2 must map to
        // GPS_ONLY, and agencycode and email are kept as offline auto-populate data.
        assertTrue(site("hasvalidsession=YES&sessioninterval=1&offlineModeOption=2&agencycode=AG7&email=ann@care.example"));
        Session session = GeneralController.getSessionTimeStamp(app());
        assertTrue(session.getLoggedInStatus());
        assertEquals(1, session.getSessionInterval());
        assertTrue(session.isValid());
        assertEquals(Constants.OfflineModeOption.GPS_ONLY.toInt(), PreferenceUtils.getOfflineModeOption(app()));
        assertEquals("AG7", PreferenceUtils.getOffineAutoPopulateData(app()).getAgencyId());
        assertEquals("ann@care.example", PreferenceUtils.getOffineAutoPopulateData(app()).getEmail());
        site("hasvalidsession=YES&sessioninterval=1");
        assertEquals(Arrays.asList("showPreferences('true')"), injected("showPreferences"));

        recordSessionAt(System.currentTimeMillis() - 2 * MINUTE);
        // The expiry check reaches the main thread from other work, so waitFor keeps idling the
        // looper, for up to 10 seconds, until the close call appears.
        SiteDriver.waitFor(() -> !injected("forceCloseHCCurrentSession").isEmpty());
        assertFalse(GeneralController.getSessionTimeStamp(app()).getLoggedInStatus());
        // Delivering the site's answer 'false' and idling must not close the session a second
        // time; the count stays at one.
        activity.new JSHandler(activity).javaScriptFunctionResponse("false");
        SiteDriver.idle();
        assertEquals(1, injected("forceCloseHCCurrentSession").size());
    }

    @Test
    public void aClosedScreenNoLongerChecksTheSession() throws Exception {
        RecordingWebView.loaded.clear();
        Robolectric.buildActivity(HCViewController.class).setup().destroy();
        // A logged-in session with a 1-minute interval, backdated by 2 minutes below, would count
        // as expired if anything still checked it after destroy.
        GeneralController.setSessionTimeStamp(app(), new Session(1, true, -1));
        recordSessionAt(System.currentTimeMillis() - 2 * MINUTE);

        Thread.sleep(1500);
        SiteDriver.idle();

        assertTrue(injected("forceCloseHCCurrentSession").isEmpty());
        assertTrue(GeneralController.getSessionTimeStamp(app()).getLoggedInStatus());
    }

    @Test
    public void logoutEndsTheSessionAndClearsTheDownloadsFolder() throws Exception {
        HCViewController activity = launch();
        site("hasvalidsession=YES&sessioninterval=10");
        File folder = new File(activity.getExternalFilesDir(null), Constants.documentDirectoryName);
        // Every step must succeed, so a folder left over from an earlier run fails here, because
        // mkdirs then returns false.
        assertTrue(folder.mkdirs() && new File(folder, "visit.pdf").createNewFile()
                && new File(folder, "plan.docx").createNewFile());

        assertTrue(site("loggedout=YES&enablehckey=HOMECARE"));

        assertFalse(GeneralController.getSessionTimeStamp(app()).getLoggedInStatus());
        assertFalse(folder.exists());
    }

    @Test
    public void aSessionTheSiteDoesNotConfirmIsClosed() {
        launch();
        site("hasvalidsession=NO&sessioninterval=10");

        assertEquals(1, injected("forceCloseHCCurrentSession").size());
        assertFalse(GeneralController.getSessionTimeStamp(app()).getLoggedInStatus());
    }

    @Test
    public void aSessionIsValidOnlyWhileLoggedInAndWithinItsInterval() {
        // The arguments are the interval in minutes, the logged-in flag and the time stamp in
        // milliseconds; -1 means no time stamp.
        long now = System.currentTimeMillis();
        assertFalse("logged out", new Session(10, false, now).isValid());
        assertFalse("no time stamp", new Session(10, true, -1).isValid());
        assertFalse("clock set back", new Session(10, true, now + 5 * MINUTE).isValid());
        assertTrue(new Session(1, true, now - MINUTE / 2).isValid());
        assertFalse(new Session(1, true, now - 2 * MINUTE).isValid());
        // An interval of 0 falls back to a default that these two checks place between 4 and 6
        // minutes.
        assertTrue("default interval", new Session(0, true, now - 4 * MINUTE).isValid());
        assertFalse("default interval", new Session(0, true, now - 6 * MINUTE).isValid());
    }
}
