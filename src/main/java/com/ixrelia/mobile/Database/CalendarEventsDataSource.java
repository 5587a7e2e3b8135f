package com.ixrelia.mobile.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Remembers which device calendar event was created for each key the site sends, in an SQLite
 * table of the app's own. Its rows hold what Models.CalendarEvent holds: the row id, the device
 * event id and the key.
 */
public class CalendarEventsDataSource {

    private static final String DATABASE_NAME = "calendarEvents.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_EVENTS = "events";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_EVENT_ID = "event_id";
    private static final String COLUMN_ITEM_ID = "item_id";

    // What getSingleEvent answers for a key with no event.
    private static final String NO_EVENT = "-5";

    private final SQLiteOpenHelper helper;

    public CalendarEventsDataSource(Context context) {
        helper = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE_EVENTS + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + COLUMN_EVENT_ID + " INTEGER NOT NULL, " + COLUMN_ITEM_ID + " TEXT NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void addEvent(String key, int eventId) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_EVENT_ID, eventId);
        values.put(COLUMN_ITEM_ID, key);
        helper.getWritableDatabase().insert(TABLE_EVENTS, null, values);
    }

    /**
     * The device event id last stored for the key, as text, or NO_EVENT.
     */
    public String getSingleEvent(String key) {
        Cursor cursor = helper.getReadableDatabase().query(TABLE_EVENTS,
                new String[]{COLUMN_EVENT_ID}, COLUMN_ITEM_ID + " = ?",
                new String[]{key}, null, null, COLUMN_ID + " DESC", "1");
        try {
            return cursor.moveToFirst() ? String.valueOf(cursor.getInt(0)) : NO_EVENT;
        } finally {
            cursor.close();
        }
    }

    public void deleteEvent(String key) {
        helper.getWritableDatabase().delete(TABLE_EVENTS, COLUMN_ITEM_ID + " = ?", new String[]{key});
    }
}
