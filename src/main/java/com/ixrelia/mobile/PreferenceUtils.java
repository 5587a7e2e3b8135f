/*
 * Reads and writes settings in one private SharedPreferences file, HCSharedPreferences: the
 * offline mode option, the agency code, email and caregiver telephony id saved for
 * auto-population, and a first-login flag. Each accessor first stores its Context in the static
 * field that getSharedPrefernces reads. Only the two save methods keep the previous Context when
 * given null; the others need a non-null one.
 */
package com.ixrelia.mobile;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixrelia.mobile.Models.OfflineData;

public class PreferenceUtils {

    private static Context context;

    // Hide the constructor
    private PreferenceUtils() {
    }

    private static SharedPreferences getSharedPrefernces() {
        return context.getSharedPreferences("HCSharedPreferences",
            Context.MODE_PRIVATE);
    }

    public static void setOfflineModeOption(Context con, int offlineModeOption) {
        context = con;
        // apply writes to disk in the background, but a read right afterwards already sees the new
        // value.
        getSharedPrefernces().edit().putInt(Constants.PreferenceName.OFFLINE_MODE.toString(), offlineModeOption).apply();
    }

    public static int getOfflineModeOption(Context con) {
        context = con;
        // Returns the int value of Disabled when nothing has been saved yet.
        return getSharedPrefernces().getInt(Constants.PreferenceName.OFFLINE_MODE.toString(), Constants.OfflineModeOption.Disabled.toInt());
    }

    public static void saveOffineAutoPopulateData(Context con, String agencyCode, String emailId, String caregiverTelephonyId) {
        if (con != null) {
            context = con;
        }
        SharedPreferences.Editor editor = getSharedPrefernces().edit();
        editor.putString(Constants.OfflineDataForAutoPopulation.AGENCY_CODE.toString(), agencyCode);
        editor.putString(Constants.OfflineDataForAutoPopulation.EMAIL_ID.toString(), emailId);
        editor.putString(Constants.OfflineDataForAutoPopulation.CAREGIVER_TELEPHONY_ID.toString(), caregiverTelephonyId);
        editor.apply();
    }

    public static OfflineData getOffineAutoPopulateData(Context con) {
        context = con;
        OfflineData offlineData = new OfflineData();

        // Missing values come back as empty strings, so before the first save the caller gets an
        // OfflineData with blank fields rather than nulls.
        String agencyId = getSharedPrefernces()
            .getString(Constants.OfflineDataForAutoPopulation.AGENCY_CODE.toString(), "");
        String email = getSharedPrefernces().getString(Constants.OfflineDataForAutoPopulation.EMAIL_ID.toString(), "");
        String caregiverTelephonyId = getSharedPrefernces()
            .getString(Constants.OfflineDataForAutoPopulation.CAREGIVER_TELEPHONY_ID.toString(), "");

        offlineData.setAgencyId(agencyId);
        offlineData.setEmail(email);
        offlineData.setCaregiverTelephonyId(caregiverTelephonyId);

        return offlineData;
    }

    public static Boolean isFirstEverLogin(Context con) {
        context = con;
        // Returns true until setFirstEverLogin stores false; nothing in this class sets it back to
        // true.
        return getSharedPrefernces().getBoolean(Constants.PreferenceName.IS_FIRST_EVER_LOGIN.toString(), true);
    }

    public static void setFirstEverLogin(Context con) {
        if (con != null) {
            context = con;
        }
        SharedPreferences.Editor editor = getSharedPrefernces().edit();
        editor.putBoolean(Constants.PreferenceName.IS_FIRST_EVER_LOGIN.toString(), false);
        editor.apply();
    }
}
