/*
 * Saves and restores a Session through the SessionStorage shared-preferences file.
 * setSessionTimeStamp writes the interval, the logged-in flag and a timestamp under three keys.
 * getSessionTimeStamp reads those same keys back into a new Session.
 */
package com.ixrelia.mobile;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

public class GeneralController {

    public static void setSessionTimeStamp(Context context, Session session) {

        // A null session is stored as logged out with interval 0.
        if (session == null) {
            session = new Session(0, false,-1);
        }
        // The stored timestamp stays -1 unless the session is logged in, when it becomes the
        // current epoch milliseconds.
        long time = -1;
        SharedPreferences pref = context.getSharedPreferences("SessionStorage", Context.MODE_PRIVATE);

        try {
            if (session.getLoggedInStatus()) {
                time = new Date().getTime();
            }
        } catch (Exception e) {
            Common.log("SESSION Date Exception " + e.getMessage());
        }

        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("sessionInterval", session.getSessionInterval());
        editor.putLong("lastUpdated", time);
        editor.putBoolean("hasLoggedIn", session.getLoggedInStatus());
        // apply writes to disk in the background, but a read in the same process right after
        // already sees the new values.
        editor.apply();
    }


    public static Session getSessionTimeStamp(Context context) {
        Session session = new Session(0, false,-1);

        try {
            SharedPreferences pref = context.getSharedPreferences("SessionStorage", Context.MODE_PRIVATE);
            // The defaults match the starting Session, so with nothing stored the result is logged
            // out, interval 0 and timestamp -1.
            long lastUpdated = pref.getLong("lastUpdated", -1);
            boolean hasLoggedIn = pref.getBoolean("hasLoggedIn", false);
             long sessionInterval = pref.getLong("sessionInterval", 0);

            session.setLoggedInStatus(hasLoggedIn);
            session.setRecordedTimeStamp(lastUpdated);
            session.setSessionInterval(sessionInterval);
        } catch (Exception ex) {
            Common.log("SESSION  Ex: " + ex.getMessage());
        }
        return session;
    }

}
