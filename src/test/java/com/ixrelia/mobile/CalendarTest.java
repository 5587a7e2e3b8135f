/*
 * Checks that an event sent by the site is written to the device calendar, and that the site is
 * told the outcome. Before each test, a stub calendar provider that records every cursor it
 * returns is registered. Each test launches the main screen and hands a Base64 event to the
 * screen's JSHandler. It then reads the last status script injected into the page and, where
 * relevant, the rows in the stub calendar. One test covers add, repeat and change, and ends by
 * checking that every calendar cursor was closed. The other covers the missing permission.
 */
package com.ixrelia.mobile;

import static com.ixrelia.mobile.SiteDriver.app;
import static com.ixrelia.mobile.SiteDriver.injected;
import static com.ixrelia.mobile.SiteDriver.launch;
import static com.ixrelia.mobile.SiteDriver.site;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import calendar.CalendarProviderStub;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    /**
     * Set by launch in each test; siteAnswers builds its JSHandler from it.
     */
    private HCViewController activity;

    /** The device calendar, keeping each cursor that it hands out. */
    public static class CursorKeepingCalendar extends CalendarProviderStub {
        /**
         * Static, because Robolectric creates the provider instance itself. It is cleared before
         * each test so counts do not carry over.
         */
        static final List<Cursor> handedOut = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            handedOut.add(cursor);
            return cursor;
        }
    }

    @Before
    public void registerTheDeviceCalendar() {
        CursorKeepingCalendar.handedOut.clear();
        // Registering under CalendarContract.AUTHORITY routes the app's calendar queries and
        // inserts to this stub.
        Robolectric.setupContentProvider(CursorKeepingCalendar.class, CalendarContract.AUTHORITY);
    }

    /** The site's answer to getCalendarEvent(): Base64 of the fields joined by ±. */
    private void siteAnswers(String title) {
        // Only the title changes between calls in these tests. The dates use the dd-MM-yyyy
        // HH:mm:ss form that the test parses below.
        String event = "P-100±" + title + "±18-12-2026 09:00:00±18-12-2026 10:30:00±Bring the care plan±S-100";
        // JSHandler is an inner class, so it is created through the activity instance.
        activity.new JSHandler(activity).javaScriptFunctionResponseOnCalendarEvent(
                Base64.encodeToString(event.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        // Runs the queued main-thread work, so the status script is injected before the assertions
        // read it.
        SiteDriver.idle();
    }

    private static String lastStatus() {
        List<String> statuses = injected(Constants.JS_INJECT_CALL_EVENT_STATUS);
        // Only the latest status matters, because earlier calls in the same test left their own
        // entries.
        return statuses.get(statuses.size() - 1);
    }

    @Test
    public void theSitesEventIsAddedOnceAndUpdatedWhenItChanges() throws Exception {
        // Granted before launch, so the screen has both calendar permissions from the start.
        SiteDriver.grant(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        activity = launch();

        assertTrue(site("enableAddCalendarEvent=YES"));
        // Turning the feature on makes the app ask the page for its event and pass the answer back
        // to the handler.
        assertTrue(injected().contains("window.MyJSHandler.javaScriptFunctionResponseOnCalendarEvent(getCalendarEvent())"));

        siteAnswers("Visit with Ann");
        assertEquals("showEventStatusMessage('Event added successfully.')", lastStatus());
        try (Cursor events = app().getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{"title", "dtstart", "calendar_id"}, null, null, null)) {
            assertEquals(1, events.getCount());
            events.moveToFirst();
            assertEquals("Visit with Ann", events.getString(0));
            // Parsed in the default time zone, matching how dtstart is expected to be stored in
            // milliseconds.
            long start = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH).parse("18-12-2026 09:00:00").getTime();
            assertEquals(start, events.getLong(1));
            assertEquals(Constants.LOCAL_CALENDAR_ID, events.getLong(2));
        }

        // An identical event is reported as already present, and no second row is written.
        siteAnswers("Visit with Ann");
        assertEquals("showEventStatusMessage('Event already exist in the calendar')", lastStatus());

        // A new title for the same event updates the one row in place; the count stays at 1.
        siteAnswers("Visit with Ann and Bob");
        assertEquals("showEventStatusMessage('Event updated successfully.')", lastStatus());
        try (Cursor events = app().getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{"title"}, null, null, null)) {
            assertEquals(1, events.getCount());
            events.moveToFirst();
            assertEquals("Visit with Ann and Bob", events.getString(0));
        }
        // Covers every query made during the whole add, repeat and update flow.
        for (Cursor cursor : CursorKeepingCalendar.handedOut) {
            assertTrue("every calendar cursor is closed", cursor.isClosed());
        }
    }

    @Test
    public void withoutCalendarPermissionTheSiteIsTold() {
        // No permission is granted here, so the app should only answer with the denied message.
        activity = launch();

        siteAnswers("Visit with Ann");

        assertEquals("showEventStatusMessage('" + Constants.CAL_EVENT_PERMISSION_DENIED + "')", lastStatus());
    }
}
