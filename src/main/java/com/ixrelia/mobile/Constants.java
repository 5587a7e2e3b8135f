/*
 * Holds the app's shared configuration strings, numeric codes, user-facing messages and enums,
 * plus a few static helpers for screen width, the current time as text, the offline-data file and
 * a device header map. Most fields are public static but not final, so any code can reassign them
 * at runtime and every reader sees the change. getOfflineData reads a Java-serialized list of
 * OfflineData from app-private storage and filters it through removeInvalidOfflineData.
 * clearOfflineData overwrites the same kind of file with an empty list, so both calls must be
 * given the same filename.
 */
package com.ixrelia.mobile;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;

import com.ixrelia.mobile.Models.OfflineData;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Constants {
    public static boolean isConsoleEnabled = true;
    public static float IMAGE_SCALE_SIZE = 100.0f;
    public static long longSessionInterval = 5l;
    public static String documentDirectoryName = "Generations";

    public static String WEBSITE_URL = "https://mobile.vendor.example";

    /**
     * Evaluates to the int 30000; kept as an int, so any millisecond API taking a long widens it.
     */
    public static int APP_LOAD_NOTIFICATION_TIMEOUT = 30 * 1000;

    /**
     * Negative long sentinel, kept apart from real calendar ids, which are compared as longs.
     */
    public static long NO_CALENDAR_EXIST = -2;

    public static final String PAGE_LOAD_START_KEY1 = "hcloadstart";
    public static final String PAGE_LOAD_START_KEY1_VALUE = "YES";

    public static final String PAGE_LOAD_FINISH_KEY1 = "hcloadfinish";
    public static final String PAGE_LOAD_FINISH_KEY1_VALUE = "YES";

    /**
     * Held as the text "false", not a boolean, so checks against it must compare strings.
     */
    public static String HAS_BACK_PAGE = "false";

    /*  camera params   */

    public static String CAMERA_KEY1 = "enablehccamera";
    public static String CAMERA_KEY1_VALUE = "YES";
    /**
     * The same name and value pair recurs in the location, map, external link, logout and
     * user-notified-version groups, so one parameter with this value satisfies every group that
     * checks it.
     */
    public static String CAMERA_KEY2 = "enablehckey";
    public static String CAMERA_KEY2_VALUE = "HOMECARE";
    /**
     * Unlike the first two camera entries, this name has no paired expected value; its value is
     * read rather than matched.
     */
    public static String CAMERA_KEY3 = "imagequality";

    /*  app rating params   */

    public static String APP_RATE_INTERVAL_KEY1 = "intervalBetweenAppRatings";
    public static String APP_RATE_INTERVAL_KEY1_VALUE = "<number>";
    /**
     * Fallback interval when none is supplied; the key text intervalBetweenAppRatings is also held
     * by INTREVAL_BETWEEN_APP_RATING further down, so both fields must change together.
     */
    public static int DEFAULT_APP_RATE_INTERVAL = 7;
    /**
     * Unlike most fields here these are final, so the preference file name and its keys can't be
     * reassigned at runtime.
     */
    public static final String PREFS_APP_RATING = "AppRatingPreference";
    public static final String APP_RATE_LAUNCH_DATE = "appRateLaunchDate";
    public static final String APP_RATE_OPTION_KEY = "neverRate";
    public static final String APP_RATE_INTERVAL_START_DATE_KEY = "AppRateIntervalStartDate";

    /*  location params   */

    public static String LOCATION_KEY1 = "enablehclocation";
    public static String LOCATION_KEY1_VALUE = "YES";
    public static String LOCATION_KEY2 = "enablehckey";
    public static String LOCATION_KEY2_VALUE = "HOMECARE";
    public static String LOCATION_KEY3 = "hclocationaccuracy";
    public static String LOCATION_KEY3_VALUE = "H";
    public static String LOCATION_KEY4 = "hchorizontalaccuracy";
    /**
     * Stored as a string like the other values, so it must be parsed before any numeric
     * comparison.
     */
    public static String LOCATION_KEY4_VALUE = "66";
    public static String LOCATION_KEY5 = "hcassistedgpsenabled";
    public static String LOCATION_KEY5_VALUE = "YES";
    public static String LOCATION_KEY6 = "allowmocklocations";
    public static String LOCATION_KEY6_VALUE = "YES";
    public static String LOCATION_KEY7 = "hcclientlatitude";
    public static String LOCATION_KEY7_VALUE = "<number>";
    public static String LOCATION_KEY8 = "hcclientlongitude";
    public static String LOCATION_KEY8_VALUE = "<number>";
    public static String LOCATION_KEY9 = "hcshowdistanceinfeet";
    public static String LOCATION_KEY9_VALUE = "YES";

    /*  session tracking params   */
    public static String SESSION_KEY1 = "hasvalidsession";
    public static String SESSION_KEY1_VALUE = "YES";
    public static String SESSION_KEY2 = "sessioninterval";
    public static String SESSION_KEY2_VALUE = "<number>";

    /*  hcmap params   */
    public static  String MAP_KEY1 = "enablehcmap";
    public static  String MAP_KEY1_VALUE = "YES";
    public static  String MAP_KEY2 = "enablehckey";
    public static  String MAP_KEY2_VALUE = "HOMECARE";

    /*  external hc link params   */
    public static  String EXT_LINK_KEY1 = "enablehcexternallink";
    public static  String EXT_LINK_KEY1_VALUE = "YES";
    public static  String EXT_LINK_KEY2 = "enablehckey";
    public static  String EXT_LINK_KEY2_VALUE = "HOMECARE";
    public static  String EXT_LINK_KEY3 = "shouldopeninbrowser";
    public static  String EXT_LINK_KEY3_VALUE = "YES";

    /*  logout param   */
    public static  String LOGOUT_KEY1 = "loggedout";
    public static  String LOGOUT_KEY1_VALUE = "YES";
    public static  String LOGOUT_KEY2 = "enablehckey";
    public static  String LOGOUT_KEY2_VALUE = "HOMECARE";

    /* Voice Signature param */
    public static final String VOICE_SIGN_KEY1 = "enableVoiceSignature";
    public static final String VOICE_SIGN_KEY1_VALUE = "YES";
    public static final String VOICE_SIGN_KEY2 = "voiceSignatureRequestedUserType";
    public static final String VOICE_SIGN_KEY3 = "voiceSignatureTimeLimit";

    /* Voice Signature Request param */
    public static final int VOICE_SIGN_REQUEST = 103;

    /*  receivers   */
    public static int OFFLINE_SCREEN_FOR_NETWORK_FAILURE = 200;
    /**
     * The two offline-screen codes differ by one and must stay distinct, since they select
     * different offline reasons.
     */
    public static int OFFLINE_SCREEN_FOR_SERVER_REACHABILITY = 201;

    public static int GPS_DELAY_FIRST_INTERVAL = 30000;
    public static int GPS_DELAY_SECOND_INTERVAL = 50000;
    /**
     * Read as milliseconds, 60000 matches the 60 seconds quoted in
     * DESC_WARNING_LOCATION_RETRIEVING_MESSAGE; changing one without the other makes the message
     * wrong.
     */
    public static int LOCATION_RETRIEVAL_TIMEOUT_INTERVAL = 60000;
    public static String HC_DEBUG_TAG = "HCDebug";

    /*  app permisssions    */
    public static final int APP_PERMISSIONS_REQUEST_CAMERA_ACCESS = 100;
    public static final int APP_PERMISSIONS_REQUEST_LOCATION_ACCESS = 101;
    public static final int ALL_APP_PERMISSIONS_REQUEST = 102;

    /*  hc message titles   */
    public static String JS_INJECT_CALL_SHOW_PREFERENCE = "showPreferences";
    public static String TITLE_WARNING_MESSAGE = "Warning";
    public static String DESC_WARNING_LOCATION_PRIVIDER_MESSAGE = "Please turn on GPS location services to use this feature";
    /**
     * The wait time in this text is fixed wording and does not follow
     * LOCATION_RETRIEVAL_TIMEOUT_INTERVAL.
     */
    public static String DESC_WARNING_LOCATION_RETRIEVING_MESSAGE = "Please wait for 60 sec while an accurate GPS reading is acquired.";
    public static String TITLE_ALERT_MESSAGE = "Message";

    public static String DESC_WARNING_MOCK_LOCATION_DETECTED = "Sorry, your login could not be accepted because it is using a mock location.";
    public static String DESC_WARNING_TURN_OFF_MOCK_LOCATION_MESSAGE = "Please turn off Allow mock locations on your device and try again.";

    public static String DESC_ERROR_CAM_MESSAGE = "Sorry, Camera is not available";

    public static String TOUCH_AUTH_USER = "user";
    public static String TOUCH_UNLOCK = "touch";
    public static String FACE_UNLOCK = "face";

    public static String DEVICE_BIOMETRIC_TYPE = "BIOMETRIC_TYPE";
    public static String NON_FINGERPRINT_DEVICE = "NO";
    public static String LOCAL_AUTH_ENABLED = "hclocalauthenabled";

    /*  Calendar Params  */
    public static String CALENDAR_EVENT_KEY1 = "enableAddCalendarEvent";
    public static String CALENDAR_EVENT_KEY1_VALUE = "YES";
    public static String CALENDAR_EVENT_KEY2 = "token";
    public static int CAL_TITLE =1;
    public static int CAL_START_DATE =2;
    public static int CAL_END_DATE =3;
    public static int CAL_DESCRIPTION =4;
    public static String CAL_EVENT_INSERTED ="Event added successfully.";
    public static String CAL_EVENT_UPDATED ="Event updated successfully.";
    public static String CAL_EVENT_PERMISSION_DENIED ="Calendar permission denied. Please enable calendar access in settings.";
    public static String CAL_EVENT_ALREADY_EXIST ="Event already exist in the calendar";

    public static int CAL_PRIMARY_ID = 0;
    public static int CAL_SECONDARY_ID = 5;
    /**
     * The status keys 1 to 3 line up with the CAL_EVENT_INSERTED, CAL_EVENT_UPDATED and
     * CAL_EVENT_ALREADY_EXIST messages above.
     */
    public static int CAL_EVENT_INSERTED_KEY = 1;
    public static int CAL_EVENT_UPDATED_KEY = 2;
    public static int CAL_EVENT_ALREADY_EXIST_KEY = 3;
    public static int CAL_EVENT_ERROR_KEY = 4;
    public static long LOCAL_CALENDAR_ID = 198542;

    /*  JS call inject as callback methods */
    public static String JS_INJECT_SET_FINGER_PRINT_DETAILS = "setFingerPrintDetaiils";
    /**
     * These strings are used as JavaScript function names, so they must match the page's functions
     * character for character.
     */
    public static String JS_INJECT_SET_NO_THUMB_REGISTRED = "showTouchAuthenticationErrorMessage";
    public static String JS_INJECT_SET_THUMB_LOGIN_DETAILS = "setLoginDetails";
    public static String JS_INJECT_SET_THUMB_DEREGISTER_DETAILS = "setDeregisterDetails";
    public static String JS_INJECT_SET_PLATFORM_METHOD_NAME = "setCurrentUserPlatform";
    public static String JS_INJECT_CALL_ADD_CALENDAR_EVENT_METHOD_NAME = "getCalendarEvent";
    public static String JS_INJECT_CALL_EVENT_STATUS = "showEventStatusMessage";
    public static String JS_INJECT_CALL_SHOW_APP_NOTIFICATION_ENABLED_POPUP = "showAppNotificationEnablePopUp";
    public static String JS_INJECT_SET_APP_DETAILS_METHOD_NAME = "setApplicationInfo";
    public static String JS_INJECT_SET_APP_VERSION_METHOD_NAME = "setCurrentAppVersion";
    public static String JS_INJECT_SET_LOCATION_METHOD_NAME = "setHCUserLocationData";
    public static String JS_INJECT_SET_IMAGE_METHOD_NAME = "setBase64ImageData";
    public static String JS_INJECT_CALL_SET_NOTIFICATION_TOKEN_METHOD_NAME = "setTokenFromNotification";
    public static String JS_INJECT_CALL_SET_VOICE_SIGN = "setVoiceSign";
    public static String JS_INJECT_CALL_CHECK_NETWORK_CONNECTIVITY = "fnCheckNetworkConnectivity";
    public static String JS_INJECT_CALL_HIDE_LOADER_METHOD_NAME = "forceHideLoader";

    /*  sharedPref keys */
    public static String SP_FINGER_TOKEN_ID = "thumbTokenID";
    public static String SP_FINGER_USER_NAME = "thumbUserName";
    public static String SP_FINGER_AGENCY_CODE = "thumbAgencyCode";
    public static String TOUCH_CALL_FROM = "from";
    public static String FINGER_PRINT_STATUS = "fingerPrintStatus";

    /*  warning messages    */
    public static String DESC_WARNING_LOCATION_PRIVIDER_AGPS_MESSAGE = "Please turn on Location services with High accuracy mode";
    public static String DESC_ERROR_PAGE_LOAD_MESSAGE = "Communication Failure: The site could not be contacted, Please try again";
    public static String DESC_ERROR_PAGE_LOAD_MESSAGE_FOR_OFFLINE = "Communication Failure: The site could not be contacted.  If you are a caregiver, Offline Mode can be used to record a login or logout that will sync the next time you login to the app.";
    public static String DESC_ERROR_NW_MESSAGE = "Network Failure: This application requires a working internet connection";
    public static String DESC_ERROR_NW_MESSAGE_FOR_OFFLINE = "This application requires a working internet connection. If you are a caregiver, Offline Mode can be used to record a login or logout that will sync the next time you login to the app.";
    public static String DESC_WARNING_APP_LOADING_FAILURE_MESSAGE = "Sorry, the app could not connect to the Generations website. Please ensure you have internet access and try again.";


    public static String REQUEST_HTTP_HEADER_KEY= "HC-ACCESS-FROM";
    /**
     * Header name and value sent together with requests so the server can tell app traffic apart.
     */
    public static String REQUEST_HTTP_HEADER_VALUE ="ANDROID-APP";

    public static final String GOOGLE_PROJECT_ID = "YOUR_GOOGLE_PROJECT_ID";

    public static int CAPTURED_IMAGE_QUALITY = 100;

    public static String Camera_Quality_Maximum = "MAX";
    public static String Camera_Quality_High ="HIGH";
    public static String Camera_Quality_Medium ="MEDIUM";
    public static String Camera_Quality_Low ="LOW";

    /* touch auth type params */
    public static String TOUCH_AUTH_TYPE_KEY = "hclocalauthtype";
    /**
     * Same text as OfflineDataForAutoPopulation.AGENCY_CODE, so both refer to the same parameter.
     */
    public static String TOUCH_AUTH_AGENCY_CODE = "agencycode";

    public static String TOUCH_AUTH_TYPE_VALUE_REG = "REG";
    public static String TOUCH_AUTH_TYPE_VALUE_LOGIN = "LOGIN";
    public static String TOUCH_AUTH_TYPE_VALUE_DEREG = "DEREG";
    public static String TOUCH_ENABLED_VALUE= "YES";
    public static String ERROR_EVENT_RESPONSE = "Error occurred while processing";

    public static String REGISTERED_FOR_LOCAL_AUTH = "HAS-REGISTERED-FOR-LOCAL-AUTH";
    public static String REGISTERED_VALUE_YES= "YES";
    /**
     * Registration state is stored as the strings YES and NO rather than a boolean.
     */
    public static String REGISTERED_VALUE_NO= "NO";

    // FILE WITH OFFLINE DATA SAVED
    public static String FILE_NAME = "OfflineData.txt";

    //KEY TO SHOW APP NOTIFICATION POPUP
    public static String IS_APP_NOTIFICATION_ENABLED = "appNotificationEnabled";
    public static String IS_APP_NOTIFICATION_ENABLED_VALUE = "YES";
    // KEY TO IDENITFY INTERVAL BETWEEN APP RATING
    public static String INTREVAL_BETWEEN_APP_RATING = "intervalBetweenAppRatings";
    // Key name for info about feedback and rate us completed or cancelled
    public static String RATEUS_FEEDBACK_COMPLETED = "rateUsOrFeedbackCompleted";
    public static String RATEUS_FEEDBACK_CANCELLED = "rateUsOrFeedbackCancelled";
    public static String RATEUS_FEEDBACK_CANCELLED_OR_COMPLETED_RESPONSE = "YES";
    /**
     * Preference key under which the chosen offline mode is kept.
     */
    public static String OFFLINE_MODE_OPTION = "offlineModeOption";

    public static String SHOW_NOTIFICATION_SETTINGS = "enableDeviceAppNotification";
    public static String SHOW_NOTIFICATION_SETTINGS_VALUE = "YES";

    //key name for user notified version
    public static final String USER_NOTIFIED_VERSION = "userNotifiedVersion";
    public static final String USER_NOTIFIED_VERSION_ENABLE_KEY = "enablehckey";
    public static final String USER_NOTIFIED_VERSION_ENABLE_VALUE = "HOMECARE";


    // Offline mode (disabled =0, enabled = 1, enable when GPS only = 2)
    public enum OfflineModeOption
    {
        /**
         * Each constant keeps the int from the comment above and toInt returns it; here the ints
         * happen to equal ordinal() (0, 1, 2), but only toInt is tied to the stored meaning.
         */
        Disabled(0), Enabled(1), GPS_ONLY(2);
        private final int type;
        private OfflineModeOption(int type) {
            this.type = type;
        }

        public int toInt() {
            return this.type;
        }
    }

    public enum OffLineModeStatus {
        /**
         * Encodes the same three ints as OfflineModeOption under other names, so values move
         * between the two enums only through toInt and getType.
         */
        DISABLED(0), ENABLED(1), ENABLE_WHEN_GPS_ONLY(2);
        private final int type;
        private OffLineModeStatus(int type) {
            this.type = type;
        }

        public int getType() {
            return this.type;
        }
    }

    public enum PreferenceName
    {
        /**
         * toString returns the key text, so string concatenation yields offlineMode, while name()
         * still returns OFFLINE_MODE and valueOf("offlineMode") throws IllegalArgumentException.
         */
        OFFLINE_MODE("offlineMode"),
        IS_FIRST_EVER_LOGIN("isFirstEverLogin");

        private final String type;

        private PreferenceName(final String type)
        {
            this.type = type;
        }
        public String toString() { return this.type; }
    }

    public enum IntentParams {

        /**
         * Same pattern as PreferenceName: toString gives the lower-camel key used as an intent
         * extra name, not the constant name.
         */
        TRYAGAIN("tryAgain"),
        DATA("data"),
        NETWORK_STATE_CHANGED("networkStateChanged"),
        PING("ping"),
        CONTINUE("continue");
        private final String type;

        private IntentParams(final String type)
        {
            this.type = type;
        }
        public String toString() { return this.type; }


    }

    public enum OfflineDataForAutoPopulation {

        /**
         * These key strings name the fields used to pre-fill offline entries, matching the three
         * non-client fields removeInvalidOfflineData checks.
         */
        AGENCY_CODE("agencycode"),
        EMAIL_ID("email"),
        CAREGIVER_TELEPHONY_ID("caregivertelephonyid");
        private final String type;

        private OfflineDataForAutoPopulation(final String type)
        {
            this.type = type;
        }
        public String toString() { return this.type; }


    }

    public enum HCCallType
    {
        LAUNCH_CAMERA,
        LAUNCH_MAP,
        LAUNCH_EXTERNAL_LINK,
        LAUNCH_LOCATION_INJECT,
        LAUNCH_SAVE_SESSION,
        LAUNCH_SESSION_OUT,
        LAUNCH_USER_NOTIFIED_VERSION,
        CALL_PAGE_LOAD_START,
        CALL_PAGE_LOAD_FINISH,
        LAUNCH_NIL,
        LAUNCH_VOICE_SIGN,
        CALL_CALENDER_EVENT,
        TOUCH_REG,
        TOUCH_LOGIN,
        TOUCH_DEREG,
        RATEUS_OR_FEEDBACK_COMPLETED,
        RATEUS_OR_FEEDBACK_CANCELLED,
        APP_NOTIFICATION_STATUS,
        APP_SCREEN_SETTINGS,
        OFFLINE_MODE_WITH_GPS,
        OFFLINE_MODE_ENABLED,
        OFFLINE_MODE_DISABLED,
        USER_LOGON
    }

    public enum HCLocationStatus
    {
        LOCATION_NO_ERROR,
        LOCATION_PROVIDER_DISABLED,
        LOCATION_UNAVAILABLE,
    }

    public enum HCLocationType
    {
        LOCATION_TYPE_NONE,
        LOCATION_TYPE_GPS,
        LOCATION_TYPE_ASSISTED_GPS,
        LOCATION_TYPE_MOCK_LOCATION
    }

    public enum HCLocationDisplayUnit
    {
        LOCATION_IN_FEET,
        LOCATION_IN_METERS
    }


    public enum LoginAction
    {
        /**
         * The ints are 2 and 3 while the ordinals are 0 and 1, so code that needs the action
         * number must call toInt, never ordinal().
         */
        CLOCKIN (2),
        CLOCKOUT (3);

        private final int type;

        private LoginAction(int type) {
            this.type = type;
        }

        public int toInt() {
            return this.type;
        }
    }


     /**
      * Casts the context to Activity, so an application or service context throws
      * ClassCastException; the width is in pixels as reported by Display.getSize for the default
      * display.
      */
     public static  int getScreenWidth(Context context) {
        Point size = new Point();
        ((Activity) context).getWindowManager().getDefaultDisplay().getSize(size);
        return size.x;
    }
    //get current date time
    public static String getCurrentDateString(String pattern) {
        // Starts empty so that any failure below returns an empty string instead of throwing.
        String currentDate="";
        try {
            Date currentTime = Calendar.getInstance().getTime();
            Log.e("Date time",currentTime.toString());
            // Uses the default locale; a malformed pattern throws IllegalArgumentException, which
            // the catch turns into the empty result. For pattern HH:mm the result is a
            // five-character text such as 14:07.
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            currentDate = sdf.format(currentTime);
            Log.e("Date time",currentDate);
        }catch (Exception e)
        {
            Log.e("getCurrentDate ==> ",""+e.getStackTrace());
        }
        return  currentDate;
    }

    public static ArrayList<OfflineData> getOfflineData(Context context , String filename)
    {
        // openFileInput reads from the app's private files directory; try-with-resources closes
        // the object stream and then the file stream on every path.
        try (FileInputStream filein = context.openFileInput(filename);
             ObjectInputStream ois = new ObjectInputStream(filein)) {

            // The generic cast is unchecked, so element types aren't verified here; a stored
            // object that is not an ArrayList raises ClassCastException, which none of the catches
            // below handle.
            ArrayList<OfflineData> offlineData = (ArrayList<OfflineData>) ois.readObject();
            // readObject gives null only when a null was written; it becomes an empty list so the
            // filter step can iterate.
            if (offlineData == null)
            {
                offlineData = new ArrayList<>();
            }
            // The list is filtered before being returned, so callers never get entries with an
            // empty field.
            return Constants.removeInvalidOfflineData(offlineData);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached when the file is missing (such as before anything was ever saved), unreadable or
        // holds an unknown class; callers get a fresh empty list rather than null.
        return new ArrayList<OfflineData>();
    }

    //removal of entries with an empty field
    public static ArrayList<OfflineData> removeInvalidOfflineData(ArrayList<OfflineData> list)
    {
        // Entries are gathered first and removed after the loop, because removing while the
        // for-each runs would throw ConcurrentModificationException.
        ArrayList<OfflineData> removalData = new ArrayList<>();
        for (OfflineData data : list) {

            // The else-if chain adds an entry at most once even if several fields are empty; each
            // getter's result has isEmpty called on it directly, so the fields are expected to be
            // non-null.
            if(data.getAgencyId().isEmpty())
                removalData.add(data);
            else if(data.getEmail().isEmpty())
                removalData.add(data);
            else if(data.getCaregiverTelephonyId().isEmpty())
                removalData.add(data);
            else if(data.getClientTelephonyId().isEmpty())
                removalData.add(data);
        }
        // Mutates the caller's list in place and returns that same instance; for example a list of
        // three where only the second has an empty email leaves the first and third.
        list.removeAll(removalData);
        return list;
    }
    public static void clearOfflineData(Context context , String filename)
    {
        // MODE_PRIVATE replaces any existing content, and writing a serialized empty list means a
        // later getOfflineData reads an empty list instead of hitting FileNotFoundException.
        try (ObjectOutputStream  oos = new ObjectOutputStream  (context.openFileOutput(filename, Context.MODE_PRIVATE))) {
            oos.writeObject(new ArrayList<OfflineData>());

        } catch (FileNotFoundException e) {
            // Failures are only printed, so the caller can't tell whether the file was cleared.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    public static Map<String ,String> getDeviceHeader()
    {
        // A new map is built on each call, so a caller can add or change entries without affecting
        // others.
        Map<String, String> params = new HashMap<String, String>();
        params.put("Model", Build.MODEL);
        params.put("OSVersion", Build.VERSION.RELEASE);
        params.put("Device","Android");
        params.put("AppVersion","");

        return params;
    }

}
