/*
 * Holds a login session, made of a logged-in flag, an interval in minutes and a recorded time
 * stamp in milliseconds; isValid decides whether it is still live. The constructor turns a
 * non-positive interval into 0 and a non-positive stamp into -1, while the setters store values as
 * given.
 */
package com.ixrelia.mobile;

import java.util.Date;

public class Session {

    private long sessionInterval = 0;
    private boolean hasLoggedIn = false;
    private long recordedTimeStamp = 0;

    /**
     * session contructor
     *
     * @param sessioninterval
     * @param loggedIn
     * @param tstamp
     */
    public Session(long sessioninterval, boolean loggedIn, long tstamp) {
        sessionInterval = sessioninterval <= 0 ? 0 : sessioninterval;
        hasLoggedIn = loggedIn;
        recordedTimeStamp = tstamp <= 0 ? -1 : tstamp;

    }

    public long getSessionInterval() {
        return sessionInterval;
    }

    public void setSessionInterval(long sessionInterval) {
        this.sessionInterval = sessionInterval;
    }

    public boolean getLoggedInStatus() {
        return hasLoggedIn;
    }

    public void setLoggedInStatus(boolean loggedInStatus) {
        this.hasLoggedIn = loggedInStatus;
    }

    public long getRecordedTimeStamp() {
        return recordedTimeStamp;
    }

    public void setRecordedTimeStamp(long recordedTimeStamp) {
        this.recordedTimeStamp = recordedTimeStamp;
    }

    /**
     * Example: with a stamp of 1,000,000 ms, a current time of 2,800,000 ms and an interval of 30,
     * the elapsed 1,800 s reaches the 1,800 s limit, so the result is false; one second earlier
     * gives true.
     */
    public boolean isValid() {

        if (!getLoggedInStatus()) {
            return false;
        }

        final long myrecordTime = getRecordedTimeStamp();
        long currentTimeStamp = 0;
        try {
            currentTimeStamp = new Date().getTime();
        } catch (Exception e) {
            Common.log("GeneralController isValidSession Date Exception " + e.getMessage());
            currentTimeStamp = System.currentTimeMillis();
        }

        // Stamps of 1000 ms or less, including the -1 the constructor stores for a non-positive
        // value, count as never recorded.
        if (myrecordTime <= 1000) {
            return false;
        }

        // the clock was set back after the time stamp was recorded
        if (currentTimeStamp < myrecordTime) {
            return false;
        }

        final long diffInMiliSec = (currentTimeStamp - myrecordTime);
        // Integer division drops the leftover milliseconds, so 59,999 ms counts as 59 s.
        final long diffConsumed = diffInMiliSec / 1000;

        // An interval of 0 or less falls back to Constants.longSessionInterval.
        final long _sessionInterval = getSessionInterval() > 0 ?
            getSessionInterval() :
            Constants.longSessionInterval;

        // session interval is in minutes
        if (diffConsumed >= (_sessionInterval * 60)) {
            return false;
        } else {
            return true;
        }
    }
}
