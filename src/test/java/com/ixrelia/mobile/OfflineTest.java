/*
 * Tests OffLineScreen, which records clock-in and clock-out visits while the site is unreachable,
 * saves them to Constants.FILE_NAME and posts them once the server answers. Setup starts an
 * OfflineApiServer, points Constants.WEBSITE_URL at it, resets the ApiManager singleton so that
 * the next getInstance() is built for that URL, and turns the offline mode option on. Teardown
 * undoes each of these steps so that other test classes see the usual URL. Records are made
 * through the screen's fields or written straight to the file with save(). They are read back with
 * saved() and, on the server side, with records(), pings() and deviceHeaders().
 */
package com.ixrelia.mobile;

import static com.ixrelia.mobile.SiteDriver.app;
import static com.ixrelia.mobile.SiteDriver.idleFor;
import static com.ixrelia.mobile.SiteDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.ixrelia.mobile.Models.OfflineData;
import com.ixrelia.mobile.RetrofitManager.ApiManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import offlineapi.OfflineApiServer;

@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

    /**
     * The URL as it was before setup, so that teardown can put it back.
     */
    private final String siteUrl = Constants.WEBSITE_URL;
    private OfflineApiServer server;

    @Before
    public void pointTheAppAtTheStandIn() throws Exception {
        // Started on port 0; its url() gives the address the app is pointed at.
        server = new OfflineApiServer(0);
        Constants.WEBSITE_URL = server.url();
        // Clearing the static instance makes getInstance() build a new ApiManager; an instance
        // left from an earlier test could hold the previous URL.
        ApiManager.apiManager = null;
        GenerationsApp.apiManager = ApiManager.getInstance();
        PreferenceUtils.setOfflineModeOption(app(), Constants.OfflineModeOption.Enabled.toInt());
    }

    @After
    public void restoreTheSite() {
        server.stop();
        Constants.WEBSITE_URL = siteUrl;
        // Cleared again so that the next user builds an ApiManager for the restored URL, not for
        // the stopped server.
        ApiManager.apiManager = null;
    }

    /**
     * Fills the four required fields and always sets the note to Front door, which the first saved
     * record is later checked for.
     */
    private static void fill(OffLineScreen screen, String agency, String email, String caregiver, String client) {
        ((EditText) screen.findViewById(R.id.etAgencyID)).setText(agency);
        ((EditText) screen.findViewById(R.id.etEmail)).setText(email);
        ((EditText) screen.findViewById(R.id.etCaregiverTelephonyId)).setText(caregiver);
        ((EditText) screen.findViewById(R.id.etClientTelephonyId)).setText(client);
        ((EditText) screen.findViewById(R.id.etNote)).setText("Front door");
    }

    private static List<OfflineData> saved() {
        return Constants.getOfflineData(app(), Constants.FILE_NAME);
    }

    /**
     * Writes the list with ObjectOutputStream in the form saved() reads back, so a test can start
     * with records already on disk.
     */
    private static void save(OfflineData... records) throws Exception {
        try (ObjectOutputStream out = new ObjectOutputStream(app().openFileOutput(Constants.FILE_NAME, Context.MODE_PRIVATE))) {
            out.writeObject(new ArrayList<>(List.of(records)));
        }
    }

    /**
     * A complete clock-in record for agency AG7. Only the date and time vary; an empty value is
     * the case the server refuses.
     */
    private static OfflineData record(String dateTime) {
        OfflineData record = new OfflineData();
        record.setAction(Constants.LoginAction.CLOCKIN.toInt());
        record.setAgencyId("AG7");
        record.setEmail("ann@care.example");
        record.setCaregiverTelephonyId("1001");
        record.setClientTelephonyId("2002");
        record.setDateTime(dateTime);
        return record;
    }

    @Test
    public void clockInAndOutAreSavedAndSyncNowPostsThem() throws Exception {
        // Location is granted and the GPS provider enabled before the screen is built.
        SiteDriver.grant(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        OffLineScreen screen = Robolectric.buildActivity(OffLineScreen.class).setup().get();

        fill(screen, "AG7", "ann@care.example", "1001", "2002");
        screen.findViewById(R.id.btClockIn).performClick();
        // The 1.5-second idles let the clock-in start listening before the simulated fix at 40.7,
        // -74.0 arrives, and then let it finish saving.
        idleFor(1500);
        shadowOf(locationManager).simulateLocation(SiteDriver.gpsFix(40.7, -74.0, 8));
        idleFor(1500);

        fill(screen, "AG7", "ann@care.example", "1001", "2003");
        screen.findViewById(R.id.btClockOut).performClick();
        // No fix follows the clock-out. After 31 seconds of idle time, the GPS dialog shows bt2 to
        // carry on without a location, so this record's latitude is null.
        idleFor(31_000);
        Dialog gps = ShadowDialog.getLatestDialog();
        Button continueWithoutGps = gps.findViewById(R.id.bt2);
        assertEquals(View.VISIBLE, continueWithoutGps.getVisibility());
        continueWithoutGps.performClick();

        List<OfflineData> records = saved();
        assertEquals(2, records.size());
        assertEquals(Constants.LoginAction.CLOCKIN.toInt(), records.get(0).getAction());
        assertEquals("2002", records.get(0).getClientTelephonyId());
        assertEquals("Front door", records.get(0).getNotes());
        assertEquals(40.7, records.get(0).getLatitude(), 0.0001);
        assertEquals(Constants.LoginAction.CLOCKOUT.toInt(), records.get(1).getAction());
        assertEquals("2003", records.get(1).getClientTelephonyId());
        assertNull(records.get(1).getLatitude());
        // Saving a record clears the client telephony field.
        assertEquals("", ((EditText) screen.findViewById(R.id.etClientTelephonyId)).getText().toString());

        // A connectivity broadcast makes the screen show its network box, with the
        // sync-and-continue text on the button.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        SiteDriver.idle();
        Button syncNow = screen.findViewById(R.id.btSyncNow);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llNetworkStatusBox).getVisibility());
        assertEquals(screen.getString(R.string.sync_and_continue), syncNow.getText().toString());
        syncNow.performClick();

        // waitFor polls until the screen finishes after the upload. The server then holds both
        // records in save order, the second with action 3 and the request carrying Device=Android,
        // and the file is empty.
        waitFor(screen::isFinishing);
        List<JsonObject> posted = server.records();
        assertEquals(2, posted.size());
        assertEquals("2002", posted.get(0).get("clientTelephonyId").getAsString());
        assertEquals(3, posted.get(1).get("action").getAsInt());
        assertEquals("Android", server.deviceHeaders().get(0).get("Device"));
        assertTrue(saved().isEmpty());
    }

    @Test
    public void closingTheScreenEndsItsLocationAttempt() {
        SiteDriver.grant(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<OffLineScreen> screen = Robolectric.buildActivity(OffLineScreen.class).setup();
        fill(screen.get(), "AG7", "ann@care.example", "1001", "2002");
        screen.get().findViewById(R.id.btClockIn).performClick();
        idleFor(1500);
        // The clock-in registers a location listener, and destroy must remove it.
        assertFalse(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());

        screen.destroy();

        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        // Idling past the 31-second wait afterwards runs any pending timeout against the destroyed
        // screen; the test passes only if nothing throws.
        idleFor(31_000);
    }

    @Test
    public void readingTheRecordsLeavesNoFileOpen() throws Exception {
        save(record("12/17/2026 08:00:00"));
        // Counts the process's open file descriptors through /proc/self/fd, which needs a Linux
        // host.
        int open = new File("/proc/self/fd").list().length;

        for (int i = 0; i < 50; i++) {
            assertEquals(1, saved().size());
        }

        // Fifty reads that each left a stream open would add about 50 descriptors. The margin of
        // 10 allows for unrelated ones while still catching such a leak.
        assertTrue(new File("/proc/self/fd").list().length < open + 10);
    }

    @Test
    public void eachFieldIsCheckedBeforeAnythingIsSaved() {
        OffLineScreen screen = Robolectric.buildActivity(OffLineScreen.class).setup().get();
        // Each row gets exactly one field wrong and gives the toast it should produce. A blank
        // email counts as empty, and one without @ fails the pattern check.
        String[][] cases = {
                {"", "ann@care.example", "1001", "2002", screen.getString(R.string.emoty_agency_id_validation)},
                {"AG7", " ", "1001", "2002", screen.getString(R.string.emoty_email_id_validation)},
                {"AG7", "ann.care.example", "1001", "2002", screen.getString(R.string.email_id_pattern_validation)},
                {"AG7", "ann@care.example", "", "2002", screen.getString(R.string.empty_caregiver_telephny_id_validation)},
                {"AG7", "ann@care.example", "1001", "", screen.getString(R.string.empty_client_telephny_id_validation)},
        };
        for (String[] fields : cases) {
            fill(screen, fields[0], fields[1], fields[2], fields[3]);
            screen.findViewById(R.id.btClockIn).performClick();
            assertEquals(fields[4], ShadowToast.getTextOfLatestToast());
        }
        // No field error may open the GPS dialog or save a record.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(saved().isEmpty());
    }

    @Test
    public void aRefusedSyncShowsTheServersReasonAndDropsTheRecords() throws Exception {
        // A record with an empty date and time, which the server rejects.
        save(record(""));
        OffLineScreen screen = Robolectric.buildActivity(OffLineScreen.class).setup().get();

        screen.findViewById(R.id.btSyncNow).performClick();

        // The server's own message becomes the alert text, and the records are dropped from the
        // file rather than kept for a retry; the server stores none of them.
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Record 1 has no dateTime.", shadowOf(alert).getMessage().toString());
        assertTrue(saved().isEmpty());
        assertTrue(server.records().isEmpty());
    }

    @Test
    public void pingModeChecksTheServerBeforeOfferingToGoOnline() throws Exception {
        // Ping mode is chosen by the DATA extra, the same request HCViewController makes after a
        // failed load in PageLoadTest.
        Intent ping = new Intent(app(), OffLineScreen.class)
                .putExtra(Constants.IntentParams.DATA.toString(), Constants.IntentParams.PING.toString());
        OffLineScreen screen = Robolectric.buildActivity(OffLineScreen.class, ping).setup().get();

        // In ping mode the screen pings the server once. On an answer it shows the go-online text
        // instead of sync, and it stays open.
        waitFor(() -> screen.findViewById(R.id.llNetworkStatusBox).getVisibility() == View.VISIBLE);
        assertEquals(1, server.pings());
        assertEquals(screen.getString(R.string.go_online), ((Button) screen.findViewById(R.id.btSyncNow)).getText().toString());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void theSitesPageLoadFinishUploadsPendingRecords() throws Exception {
        save(record("12/17/2026 08:00:00"));
        SiteDriver.launch();

        // A load finish from the site also uploads saved records. The test waits first for the
        // post and then for the file to be cleared.
        assertTrue(SiteDriver.site("hcloadfinish=YES"));

        waitFor(() -> server.records().size() == 1);
        waitFor(() -> saved().isEmpty());
    }
}
