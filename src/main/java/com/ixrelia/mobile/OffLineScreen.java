/*
 * Lets a caregiver record clock-in and clock-out events while the app cannot reach its server,
 * keeps each event in a private serialized file, and uploads the stored list once the network
 * returns. A clock button validates the form, then findLocation shows a countdown dialog and
 * requests single GPS fixes one after another. onLocationChanged keeps the most accurate recent
 * fix and accepts it early once its accuracy meets a limit that loosens as the countdown runs;
 * when the timer finishes, any kept fix is accepted. Accepting saves an OfflineData record, shows
 * a timed confirmation banner and clears the per-visit fields. Network broadcasts, or server pings
 * in ping mode, reveal a bar whose button uploads the stored records or leaves the screen, and the
 * back action only closes the screen once one of those paths allows it.
 */
package com.ixrelia.mobile;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.ixrelia.mobile.Models.OfflineData;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This is an activity class to handle offline clock in and clock out functionality.
 */
public class OffLineScreen extends Activity implements LocationListener {
    private LinearLayout llCheckInBox, llNetworkStatusBox;
    private TextView checkInBoxTitle;
    private LocationManager userLocationManager = null;
    /**
     * Overwritten in onCreate from preferences. When it equals ENABLE_WHEN_GPS_ONLY, the GPS
     * prompt appears at start and the location dialog hides its continue-without-GPS button; in
     * any other mode the cancel button is hidden instead.
     */
    private int offlineModeStatus = Constants.OffLineModeStatus.ENABLED.getType();
    private ProgressBar progressbar;
    /**
     * Set by whichever clock button passed validation, just before findLocation. It is read only
     * later, when the record is saved and the banner title chosen.
     */
    private int actionTaken = Constants.LoginAction.CLOCKIN.toInt();
    private BroadcastReceiver networkStateChangedReciever;
    private Button btSyncNow, btClockIn, btClockOut;
    private CountDownTimer countDownTimer;
    private RelativeLayout rlMain;
    /**
     * Gate for onBackPressed. While false, the device back key does nothing. It is set to true
     * only right before a sync, ping or go-online path leaves the screen.
     */
    private boolean isBackPressedEnabled = false;
    private EditText etAgencyID, etEmail, etCaregiverTelephonyId, etClientTelephonyId, etNote;
    LocalBroadcastManager localBroadcastManager;
    /**
     * Tracks whether the network bar is visible, so setLayoutVisiblity animates it in only on the
     * first connected broadcast and hides it only once. The ping and sync paths reset it whenever
     * they hide the bar themselves.
     */
    private boolean isNetworkBarShowing = false;
    /**
     * True when the screen was opened with the PING extra. In that mode network broadcasts are
     * ignored and the bar is driven by server ping results.
     */
    private boolean isPingServiceEnabled = false;
    /**
     * Seconds left on the location countdown, not seconds elapsed. It is 0 before the first tick,
     * then counts down from about 29 to 1 through onTick, so a larger value means earlier in the
     * attempt.
     */
    private long timerCount;
    /**
     * Most accurate fix of the current attempt that passed the age and 35 m checks; findLocation
     * resets it to null at the start of each attempt.
     */
    private Location lastLocation;
    private int OFFLINE_LOCATION_RETRIEVAL_TIMEOUT_INTERVAL = 30;
    private int GPS_DELAY_HIGH_ACCURACY_ATTEMPT_INTERVAL = 15;
    private int GPS_DELAY_MEDIUM_ACCURACY_ATTEMPT_INTERVAL = 25;
    /**
     * Used both as the maximum age of a fix (30000 ms) and as the countdown length in showDialog.
     * Changing it therefore moves the staleness rule, the timeout and the accuracy thresholds that
     * onLocationChanged derives from it.
     */
    private int OFFLINE_LOCATION_MAXIMUM_AGE_IN_MILLISECONDS = 30000;
    /**
     * Provider for every single-update request. It is never reassigned, which matches the GPS-only
     * check in checkIfGPSIsEnabled.
     */
    private String currentLocationProvider = LocationManager.GPS_PROVIDER;
    /**
     * Location progress dialog, created once in findLocation and reused across attempts.
     * onLocationChanged reads its description view, so it has to exist before any update is
     * requested.
     */
    Dialog dialog;

    /**
     * The onCreate method, which will be triggered by the OffLineScreen activity intent call method
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_off_line_screen);
        // Keeps the soft keyboard closed when the screen opens, even though the form has text
        // fields.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        etAgencyID = findViewById(R.id.etAgencyID);
        etEmail = findViewById(R.id.etEmail);
        etCaregiverTelephonyId = findViewById(R.id.etCaregiverTelephonyId);
        etClientTelephonyId = findViewById(R.id.etClientTelephonyId);
        etNote = findViewById(R.id.etNote);

        progressbar = findViewById(R.id.progressbar);
        progressbar.setVisibility(View.GONE);
        btClockIn = findViewById(R.id.btClockIn);
        btClockOut = findViewById(R.id.btClockOut);
        llCheckInBox = findViewById(R.id.llCheckInBox);
        llCheckInBox.setVisibility(View.GONE);
        checkInBoxTitle = findViewById(R.id.tvTitle);
        llNetworkStatusBox = findViewById(R.id.llNetworkStatusBox);
        rlMain = findViewById(R.id.rlMain);
        // Has to run after the edit texts above are bound, because it writes into them. It fills
        // agency, email and caregiver ID from preferences and leaves the client ID and note empty.
        autoPopulateOfflineData();

        btSyncNow = findViewById(R.id.btSyncNow);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);


        // Read before the listeners are wired, so the startup check below and showDialog both see
        // the saved mode.
        offlineModeStatus = PreferenceUtils.getOfflineModeOption(OffLineScreen.this);

        // In GPS-only mode this prompts at startup if GPS is off. If location permission is
        // missing, checkIfLocationAccessIsEnabled requests it instead, and the GPS prompt then
        // comes from onRequestPermissionsResult after a grant.
        if(offlineModeStatus == Constants.OffLineModeStatus.ENABLE_WHEN_GPS_ONLY.getType()) {
            if(checkIfLocationAccessIsEnabled()) {
                if(!checkIfGPSIsEnabled()) {
                    showEnableLocationAlert();
                }
            }
        }


        networkStateChangedReciever = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // In ping mode connectivity broadcasts are ignored, because only a successful ping
                // may reveal the network bar.
                if(!isPingServiceEnabled)
                setLayoutVisiblity(context);
            }
        };



        btSyncNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With stored records, the button uploads them and the response decides whether
                // the screen closes. With none, ping mode first checks that the server answers,
                // and otherwise the screen simply closes.
                if(Constants.getOfflineData(OffLineScreen.this, Constants.FILE_NAME).size()>0){

                    progressbar.setVisibility(View.VISIBLE);
                    postDataToOffline(Constants.getOfflineData(OffLineScreen.this, Constants.FILE_NAME));
                }else if(isPingServiceEnabled){
                    progressbar.setVisibility(View.VISIBLE);
                   pingService(true);
                }else {
                    // The flag must be set first, because onBackPressed does nothing while it is
                    // false.
                    isBackPressedEnabled = true;
                    onBackPressed();
                }
            }
        });

        // Registered here and unregistered in onDestroy, so broadcasts reach the screen only while
        // it exists.
        localBroadcastManager.registerReceiver(networkStateChangedReciever, new IntentFilter(Constants.IntentParams.NETWORK_STATE_CHANGED.toString()));

        //ClockInButton click listener
        btClockIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isAllFieldsValid()) {

                    // actionTaken must be set before findLocation, because the record and the
                    // banner read it only when a location is accepted.
                    actionTaken = Constants.LoginAction.CLOCKIN.toInt();
                    findLocation();
                }
            }
        });


        //ClockOutButton click listener
        btClockOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isAllFieldsValid()) {
                    actionTaken = Constants.LoginAction.CLOCKOUT.toInt();
                    findLocation();
                }
            }
        });


        // The PING extra puts the screen in ping mode and starts a background ping at once. With
        // false, that ping only updates the bar and never closes the screen.
        if (getIntent().getExtras() != null && getIntent().getStringExtra(Constants.IntentParams.DATA.toString()).equals(Constants.IntentParams.PING.toString())) {

            isPingServiceEnabled = true;
            pingService(false);
        }
    }


    /**
     * This method is used to auto populate cached data for offline clock in & clock out
     */
    private void autoPopulateOfflineData() {
        // Client ID and note are left untouched because they change per visit.
        // saveDataToLocalDatabase later updates only the caregiver ID in this stored data.
        OfflineData offlineData = PreferenceUtils.getOffineAutoPopulateData(OffLineScreen.this);
        etAgencyID.setText(offlineData.getAgencyId());
        etEmail.setText(offlineData.getEmail());
        etCaregiverTelephonyId.setText(offlineData.getCaregiverTelephonyId());
    }


    /**
     * This method is used to turn visibility on/off of the sync layout
     * @param context
     */
    private void setLayoutVisiblity(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // isConnectedOrConnecting counts a network that is still connecting as online.
        boolean isInternetConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();

        if (isInternetConnected) {
            // Showing the bar only on the change from hidden avoids restarting the slide-down
            // animation on every broadcast.
            if (!isNetworkBarShowing) {
                    isNetworkBarShowing = true;
                    Animation animSlideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
                    llNetworkStatusBox.setVisibility(View.VISIBLE);
                    llNetworkStatusBox.startAnimation(animSlideDown);

                    // The button label reflects whether any records are waiting: sync-and-continue
                    // when the file has entries, go-online when it is empty.
                    if(Constants.getOfflineData(OffLineScreen.this, Constants.FILE_NAME).size()>0) {
                        btSyncNow.setText(R.string.sync_and_continue);
                    }else {
                        btSyncNow.setText(R.string.go_online);
                    }
            }


        }
        else {

            // Hides the bar only if it is showing; repeated disconnect broadcasts then change
            // nothing.
            if (isNetworkBarShowing) {
                    isNetworkBarShowing = false;
                    llNetworkStatusBox.clearAnimation();
                    llNetworkStatusBox.setVisibility(View.GONE);
            }
        }


    }


    /**
     * This method is used to find the location
     */
    private void findLocation() {

        // Cleared first, so a retry cannot accept a fix from an earlier attempt, either in
        // onLocationChanged or when the countdown finishes.
        lastLocation = null;

        // Without permission nothing starts. The request is made as a side effect, and the user
        // has to press the clock button again after granting.
        if(checkIfLocationAccessIsEnabled()) {

            if(checkIfGPSIsEnabled()) {

                if (dialog == null) {
                    dialog = new Dialog(OffLineScreen.this);
                }
                // showDialog starts the countdown now, while the first update is requested only
                // one second later, so fixes can arrive during roughly the last 29 seconds.
                showDialog();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        startLocationMonitor();
                    }
                }, 1000);
            }else {

                showEnableLocationAlert();

                // Hides any confirmation banner still showing from a previous clock action while
                // the user deals with the settings prompt.
                llCheckInBox.setVisibility(View.GONE);
            }
        }
    }


    /**
     * This method is used to check all fields are valid or not
     * @return boolean
     */
    private boolean isAllFieldsValid() {

        // Checks run in a fixed order: agency, email, email format, caregiver ID, client ID. Each
        // check stops at the first failure with its own toast. The note is optional.
        String email = etEmail.getText().toString().trim();
        String agencyID = etAgencyID.getText().toString().trim();
        String caregiverTeleId = etCaregiverTelephonyId.getText().toString().trim();
        String clientTeleId = etClientTelephonyId.getText().toString().trim();

        if (agencyID.isEmpty()) {
            Toast.makeText(OffLineScreen.this, getResources().getString(R.string.emoty_agency_id_validation), Toast.LENGTH_SHORT).show();

            return false;
        } else if (email.isEmpty()) {
            Toast.makeText(OffLineScreen.this, getResources().getString(R.string.emoty_email_id_validation), Toast.LENGTH_SHORT).show();
            return false;

        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(OffLineScreen.this, getResources().getString(R.string.email_id_pattern_validation), Toast.LENGTH_SHORT).show();

            return false;
        } else if (caregiverTeleId.isEmpty()) {

            Toast.makeText(OffLineScreen.this, getResources().getString(R.string.empty_caregiver_telephny_id_validation), Toast.LENGTH_SHORT).show();

            return false;
        }
        else if (clientTeleId.isEmpty()) {
            Toast.makeText(OffLineScreen.this, getResources().getString(R.string.empty_client_telephny_id_validation), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * This method is used to check if location access has been enabled or not
     * @return boolean
     */
    private boolean checkIfLocationAccessIsEnabled(){

        // Below Android 6.0 permissions are granted at install, so this returns true. On 6.0 and
        // later, a missing fine-location permission triggers the runtime request and returns false
        // before the user answers; the answer arrives in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED ) {
            requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, Constants.APP_PERMISSIONS_REQUEST_LOCATION_ACCESS);

            return false;
        }

        return true;
    }


    /**
     * This method is used to clear all editText data's after clock in or clock out is done
     */
    private void clearAllData() {


        // Only the per-visit fields are cleared; agency, email and caregiver ID stay filled for
        // the next clock action.
        etClientTelephonyId.setText("");
        etNote.setText("");
    }


    /**
     * This method is used to check if GPS is enabled ot not
     * @return
     */
    private boolean checkIfGPSIsEnabled() {

        // Checks only the GPS provider, so network-based location being on still counts as
        // disabled here.
        LocationManager mgr = (LocationManager)getSystemService(LOCATION_SERVICE);

        return mgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }


    /**
     * This method is used to start location monitor by gps provider
     */
    private void startLocationMonitor(){

        // The manager is fetched once and reused by every later request and by stopLocationUpdates
        // and onDestroy.
        if(userLocationManager == null) {
            userLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }

        // Without either location permission this returns silently. No fix then arrives, and the
        // countdown ends with the error buttons.
        if (ActivityCompat.checkSelfPermission(OffLineScreen.this, Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(OffLineScreen.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        // requestSingleUpdate delivers one fix and then stops. onLocationChanged therefore calls
        // this method again for each rejected fix, forming a loop that runs until a fix is
        // accepted or updates are removed.
        userLocationManager.requestSingleUpdate(currentLocationProvider, this, null);
    }


    /**
     * This method is used to open the location retrieved by GPS in google maps
     * @param _lastlocation
     */
    private void openLocationInMap(Location _lastlocation){

        Toast.makeText(OffLineScreen.this, "Location accuracy is " + _lastlocation.getAccuracy() + " meters", Toast.LENGTH_LONG).show();

        String uri = "https://www.google.com/maps/place/" + _lastlocation.getLatitude() + "," +
                _lastlocation.getLongitude();


        Uri mapLocationUri = Uri.parse(uri);
        Intent intent = new Intent(Intent.ACTION_VIEW, mapLocationUri);
        etNote.setText(mapLocationUri.toString() + "\n\n This location is accurate about " + _lastlocation.getAccuracy() + " meters");
        startActivity(intent);
    }

    /**
     * This method is used to stop Location manager updates
     */
    private void stopLocationUpdates() {

        // If neither location permission is held, this requests fine location again and returns
        // without removing updates.
        if (ActivityCompat.checkSelfPermission(OffLineScreen.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(OffLineScreen.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(OffLineScreen.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    0 );
            return;
        }

        // Removing the listener cancels any pending single update, so no late fix reaches
        // onLocationChanged after acceptance or timeout.
        userLocationManager.removeUpdates(this);
    }


    /**
     * This method is used to check if latest location is accepted & save the data
     */
    private void acceptLocation() {

        // The work is deferred by one second on the main thread. Updates and the timer are stopped
        // first, so no further fix or onFinish runs. showClockInClockOut saves the record before
        // clearAllData wipes the client ID and note that the record reads from the form.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                stopLocationUpdates();
                if (dialog != null) {

                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }

                    dialog.dismiss();
                }

                showClockInClockOut(lastLocation);
                clearAllData();
                Log.e("Location", "Location Changed (" + lastLocation.getLatitude() + "," + lastLocation.getLongitude() + ")");
            }
        }, 1000);
    }


    /**
     * This method is triggered when location is changed
     * @param _location
     */
    @Override
    public void onLocationChanged(Location _location) {
        // By default the age compares the fix's wall-clock time with the device clock. On Android
        // 4.2 and later it is replaced by an elapsed-realtime age, which does not depend on the
        // wall clock.
        long locationAge = Math.abs(_location.getTime() - System.currentTimeMillis());

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

            long locationTimeInNanos = _location.getElapsedRealtimeNanos();
            long ageInNanos = Math.abs(SystemClock.elapsedRealtimeNanos() - locationTimeInNanos);
            locationAge = TimeUnit.NANOSECONDS.toMillis(ageInNanos);
        }

        // A fix older than 30000 ms is dropped and a fresh single update is requested.
        if(locationAge > OFFLINE_LOCATION_MAXIMUM_AGE_IN_MILLISECONDS) {

            startLocationMonitor();
            return;
        }

        // The dialog shows the accuracy of each fresh fix, including one rejected by the check
        // just below.
        TextView tvDescription = dialog.findViewById(R.id.tvDescription);

        tvDescription.setText(getResources().getString(R.string.location_fetch_message) + "\n\n" + "GPS Accuracy: " + _location.getAccuracy() + " meters");

        // Fixes with an accuracy radius above 35 m are never kept, even at timeout.
        if(_location.getAccuracy() > 35) {

            startLocationMonitor();
            return;
        }

        // Keeps the smaller accuracy radius, and on a tie the newer fix wins. For example, with a
        // kept 20 m fix, a new 25 m fix leaves it in place, while a new 20 m fix replaces it.
        if(lastLocation == null) {
            lastLocation = _location;
        } else if(lastLocation.getAccuracy() >= _location.getAccuracy()) {

            lastLocation  = _location;
        }

        boolean hasSuitableAccuracy = false;

        // With the 30000 ms window these are 15 and 5 seconds remaining: (30000 - 15000) / 1000 =
        // 15, and (30000 - 25000) / 1000 = 5.
        int remainingTimeHigh = (OFFLINE_LOCATION_MAXIMUM_AGE_IN_MILLISECONDS - GPS_DELAY_HIGH_ACCURACY_ATTEMPT_INTERVAL * 1000)/1000;
        int remainingTimeMedium =  (OFFLINE_LOCATION_MAXIMUM_AGE_IN_MILLISECONDS - GPS_DELAY_MEDIUM_ACCURACY_ATTEMPT_INTERVAL * 1000)/1000;


        // timerCount counts down. While more than 15 s remain, only a fix of 15 m or better is
        // accepted; from 15 down to 6 s, a fix of 30 m or better. In the last 5 s nothing is
        // accepted here, and onFinish takes the kept fix. For example, a 22 m fix at 20 s left is
        // kept and another update requested, while a 22 m fix at 10 s left is accepted. Before the
        // first tick timerCount is 0, so nothing is accepted.
        if(timerCount > remainingTimeHigh) {
            if(_location.getAccuracy() <= 15) {
                hasSuitableAccuracy = true;
            }
        } else if(timerCount > remainingTimeMedium) {
            if(_location.getAccuracy() <= 30) {
                hasSuitableAccuracy = true;
            }
        } else if(timerCount >= OFFLINE_LOCATION_RETRIEVAL_TIMEOUT_INTERVAL) {
            hasSuitableAccuracy = true;
        }

        // The test uses the new fix's accuracy, but acceptLocation saves lastLocation, which is at
        // least as accurate.
        if(hasSuitableAccuracy) {
            acceptLocation();
        } else {
            startLocationMonitor();
        }
    }

    /**
     * These provider callbacks only log and do not change the running attempt.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.d(Constants.HC_DEBUG_TAG, "LOCATION ACCESS : provider (" + provider + ") status changed");
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.d(Constants.HC_DEBUG_TAG, "LOCATION ACCESS : provider (" + provider + ") is enabled");
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.d(Constants.HC_DEBUG_TAG, "LOCATION ACCESS : provider (" + provider + ") is disabled");
    }


    /**
     * This method is used to show user clock in or clock out screen
     * @param location
     */
    private void showClockInClockOut(Location location) {


        // Saving comes first, so the record reads the form before it is cleared. A null location,
        // from the continue-without-GPS button, saves a record without coordinates.
        saveDataToLocalDatabase(location);
        // Dismissed here as well because the continue-without-GPS path reaches this method with
        // the dialog still open.
        if(dialog != null) {
            if (dialog.isShowing()) {
                    dialog.dismiss();
            }
        }

        Animation animationSlideIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_slide_in);
        final Animation animationSlideOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_slide_out);

        String checkInTitle = getString(R.string.clock_in_title);

        if (actionTaken == Constants.LoginAction.CLOCKOUT.toInt()) {
            checkInTitle = getString(R.string.clock_out_title);
        }

        // The pattern gives a time such as 09:05 AM. If the date string comes back empty, the
        // title is the plain clock-in or clock-out text.
        String dateTime = Constants.getCurrentDateString("HH:mm aa");
        String title = !dateTime.isEmpty() ? checkInTitle + " - " + dateTime.toUpperCase() : checkInTitle;
        checkInBoxTitle.setText(title);
        llCheckInBox.setVisibility(View.VISIBLE);
        llCheckInBox.startAnimation(animationSlideIn);


        // The banner slides out and is hidden 5000 ms after it appears.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                llCheckInBox.clearAnimation();
                llCheckInBox.startAnimation(animationSlideOut);
                llCheckInBox.setVisibility(View.GONE);
            }
        }, 5000);

    }


    /**
     * This method is used to save the data to a local file for offline use
     * @param _location
     */
    private void saveDataToLocalDatabase(Location _location) {

        String email = etEmail.getText().toString().trim();
        String agencyId = etAgencyID.getText().toString();
        String caregiverTelephnyId = etCaregiverTelephonyId.getText().toString();
        String clientTelephonyId = etClientTelephonyId.getText().toString().trim();
        // The timestamp is taken when the record is saved, after the location wait. It is not the
        // time the button was pressed or the fix was taken.
        String dateNTime = Constants.getCurrentDateString("MM/dd/yyyy HH:mm:ss");
        String notes;

        // A note of only spaces passes this non-empty check and trims to an empty string.
        if (!etNote.getText().toString().isEmpty()) {

            notes = etNote.getText().toString().trim();
        } else {

            notes = "";
        }

        // Loads the whole stored list, so the new record can be appended and the file rewritten as
        // one serialized list.
        ArrayList<OfflineData> offlineData = Constants.getOfflineData(OffLineScreen.this, Constants.FILE_NAME);
        OfflineData offlineDataObj = new OfflineData();
        offlineDataObj.setAction(actionTaken);
        offlineDataObj.setAgencyId(agencyId);
        offlineDataObj.setCaregiverTelephonyId(caregiverTelephnyId);
        offlineDataObj.setClientTelephonyId("" + clientTelephonyId);
        offlineDataObj.setEmail(email);
        offlineDataObj.setDateTime(dateNTime);
        offlineDataObj.setNote(notes);

        // Updates only the caregiver ID in the auto-fill data and keeps the stored agency ID and
        // email. This happens before, and regardless of, the validation below.
        PreferenceUtils.saveOffineAutoPopulateData(this,
                PreferenceUtils.getOffineAutoPopulateData(this).getAgencyId(),
                PreferenceUtils.getOffineAutoPopulateData(this).getEmail(),
                caregiverTelephnyId);

        // Latitude and longitude are set only when a fix exists, so a record made without GPS
        // carries no coordinates.
        if (_location != null) {

            Log.i("HCOFFLINE==>", "latitude = " + _location.getLatitude());
            Log.i("HCOFFLINE==>", "longitude = " + _location.getLongitude());

            offlineDataObj.setLatitude(_location.getLatitude());
            offlineDataObj.setLongitude(_location.getLongitude());
        }

        // A record failing the required-field check is not added to the list or written to the
        // file.
        if(!validateOfflineData(offlineDataObj) ) {

            Toast.makeText(getBaseContext(), R.string.offline_data_save_error_message, Toast.LENGTH_SHORT).show();
            return;
        }

        offlineData.add(offlineDataObj);

        // MODE_PRIVATE replaces the file's contents, so the full list, old records included, is
        // written each time. Try-with-resources closes the stream, and write errors are only
        // printed.
        try (ObjectOutput out = new ObjectOutputStream(openFileOutput(Constants.FILE_NAME, Context.MODE_PRIVATE))) {
            out.writeObject(offlineData);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * A second check on the built record just before it is stored. Coordinates and note are not
     * checked, so a record saved without GPS still passes.
     */
    private boolean validateOfflineData(OfflineData _dataObj) {

        if(_dataObj.getAgencyId().isEmpty()) {
            return false;
        }

        if(_dataObj.getEmail().isEmpty()) {

            return false;
        }

        if(_dataObj.getCaregiverTelephonyId().isEmpty()) {

            return false;
        }

        if(_dataObj.getClientTelephonyId().isEmpty()) {

            return false;
        }


        return true;
    }

    /**
     * This method is used to show the alert dialog regarding the location provider enabled status
     */
    private void showEnableLocationAlert() {

        // OK opens the system location settings. Nothing resumes the attempt afterwards, so the
        // user returns and presses the clock button again.
        AlertDialog dialog = Common.getAlert(OffLineScreen.this, Constants.TITLE_ALERT_MESSAGE, Constants.DESC_WARNING_LOCATION_PRIVIDER_MESSAGE);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Handles the result of the location permission request
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch(requestCode) {

            case Constants.APP_PERMISSIONS_REQUEST_LOCATION_ACCESS:
            {
                // A grant does not resume the interrupted clock action, hence the toast asking to
                // try again, followed by the GPS prompt if GPS is off. Other request codes match
                // no case and get no action.
                if(grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(OffLineScreen.this, "Permission granted. Please try again.", Toast.LENGTH_LONG).show();

                    if(!checkIfGPSIsEnabled()) {
                        showEnableLocationAlert();
                    }
                }else {
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }

        }
    }


    /**
     * This method is used to show the dialog box for location
     */
    private void showDialog() {

        // Reset so that onLocationChanged accepts nothing until the first tick sets the real
        // seconds left.
        timerCount = 0;
        // Setting the content again on the reused dialog rebuilds its views, so each attempt
        // starts with the buttons hidden and the animated image showing.
        dialog.setContentView(R.layout.dialog_box_layout);
        dialog.setCanceledOnTouchOutside(false);
        // Not cancelable, so the dialog closes only through acceptance or the buttons, which
        // appear after an attempt fails.
        dialog.setCancelable(false);

        final TextView tvCountDownText = dialog.findViewById(R.id.tvCountDown);
        final TextView tvDescription = dialog.findViewById(R.id.tvDescription);

        final LinearLayout llButtonBox = dialog.findViewById(R.id.llButtonBox);
        Button btTryAgain = dialog.findViewById(R.id.bt1);
        final Button btContinueWithoutGps = dialog.findViewById(R.id.bt2);
        Button btCancel = dialog.findViewById(R.id.bt3);
        final ImageView imageView = dialog.findViewById(R.id.ivLocation);

        llButtonBox.setVisibility(View.GONE);

        Glide.with(OffLineScreen.this).load(R.raw.location).into(imageView);
        // The width is 80% of the screen and the height wraps the content; this is applied before
        // show.
        dialog.getWindow().setLayout((int) (Constants.getScreenWidth(this) * 0.80), ViewGroup.LayoutParams.WRAP_CONTENT);
        btTryAgain.setText(R.string.try_again);
        btContinueWithoutGps.setText(R.string.continue_without_gps);
        btCancel.setText(R.string.cancel);

        // Decides the fallback offered when no fix arrives. GPS-only mode offers try again or
        // cancel; other modes offer try again or saving without GPS.
        if(offlineModeStatus == Constants.OffLineModeStatus.ENABLE_WHEN_GPS_ONLY.getType()) {

            btContinueWithoutGps.setVisibility(View.GONE);
        }else {
            btContinueWithoutGps.setVisibility(View.VISIBLE);
            btCancel.setVisibility(View.GONE);
        }




        // The countdown lasts OFFLINE_LOCATION_MAXIMUM_AGE_IN_MILLISECONDS, which the threshold
        // arithmetic in onLocationChanged treats as the window length.
        countDownTimer = new CountDownTimer(OFFLINE_LOCATION_MAXIMUM_AGE_IN_MILLISECONDS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                // millisUntilFinished / 1000 truncates, so the first tick shows about 29 and the
                // last shown value is about 1.
                timerCount = millisUntilFinished/1000;
                tvCountDownText.setVisibility(View.VISIBLE);
                tvCountDownText.setText(" " + timerCount);
            }

            @Override
            public void onFinish() {

                // At timeout, any kept fix is accepted whatever its accuracy up to 35 m. Without
                // one, the error text and buttons are shown and GPS requests stop.
                if(lastLocation != null) {
                    acceptLocation();
                }else {
                    tvCountDownText.setVisibility(View.GONE);
                    tvDescription.setText(R.string.location_fetch_error);
                    llButtonBox.setVisibility(View.VISIBLE);
                    Glide.with(OffLineScreen.this).load(R.drawable.location).into(imageView);
                    stopLocationUpdates();
                }
            }
        }.start();

        // findLocation resets the kept fix, rebuilds this same dialog and starts a new countdown.
        btTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                findLocation();
            }
        });


        // Saves a record without coordinates right away, with no further location wait.
        btContinueWithoutGps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showClockInClockOut(null);
                clearAllData();
            }
        });


        // Closes the dialog without saving anything; the client ID and note stay filled.
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });



        dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(OffLineScreen.this, R.drawable.dialog_box_background));
        dialog.show();
    }

    /**
     * This method is used to post data to server in offline mode
     *
     * @param offlineDataList:
     */
    private void postDataToOffline(final ArrayList<OfflineData> offlineDataList) {
        // Sends every stored record in one call. The stored file is cleared only on a 601 or a 2xx
        // response, so other codes and network failures keep the records for the next sync.
        GenerationsApp.apiManager.postOfflineData(offlineDataList, new Callback() {
            @Override
            public void onResponse(Call call, final Response response) {

                // 601 is handled before the success check. The stored records are discarded, the
                // server's error body is shown as the message, and OK then leaves the screen.
                if (response.code() == 601) {

                    Constants.clearOfflineData(OffLineScreen.this, Constants.FILE_NAME);
                    try {
                        new AlertDialog.Builder(OffLineScreen.this)
                                .setTitle(Constants.TITLE_WARNING_MESSAGE)
                                .setMessage(response.errorBody().string())
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        progressbar.setVisibility(View.GONE);
                                        isNetworkBarShowing = false;
                                        llNetworkStatusBox.clearAnimation();
                                        llNetworkStatusBox.setVisibility(View.GONE);
                                        isBackPressedEnabled = true;
                                        onBackPressed();
                                        dialog.cancel();
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else if (response.isSuccessful()) {

                    // The upload succeeded, so each sent record is written to the log before the
                    // stored file is cleared.
                    Log.d("Offline data", "------------------------------------");

                    for (int i = 0; i < offlineDataList.size(); i++) {

                        Log.e("Action", "" + offlineDataList.get(i).getAction());
                        Log.e("Agency", "" + offlineDataList.get(i).getAgencyId());
                        Log.e("caretelephony", "" + offlineDataList.get(i).getCaregiverTelephonyId());
                        Log.e("clienttelephony", "" + offlineDataList.get(i).getClientTelephonyId());
                        Log.e("date time", "" + offlineDataList.get(i).getDateTime());
                        Log.e("email", "" + offlineDataList.get(i).getEmail());
                        Log.e("latitude", "" + offlineDataList.get(i).getLatitude());
                        Log.e("longitude", "" + offlineDataList.get(i).getLongitude());
                        Log.e("notes", "" + offlineDataList.get(i).getNotes());
                    }

                    progressbar.setVisibility(View.GONE);
                    // The file is cleared before the screen closes, so the caller receives
                    // RESULT_OK with no records left waiting.
                    Constants.clearOfflineData(OffLineScreen.this, Constants.FILE_NAME);
                    Log.e("Success", "Successful");
                    isNetworkBarShowing = false;
                    llNetworkStatusBox.clearAnimation();
                    llNetworkStatusBox.setVisibility(View.GONE);
                    isBackPressedEnabled = true;
                    onBackPressed();
                } else {
                    // Failure response: the stored records stay in place, so the user can press
                    // the button again.
                    progressbar.setVisibility(View.GONE);
                    Toast.makeText(OffLineScreen.this, getString(R.string.sync_failed_toast_message), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                progressbar.setVisibility(View.GONE);
                Toast.makeText(OffLineScreen.this, getString(R.string.sync_failed_toast_message), Toast.LENGTH_SHORT).show();
                Log.e("Failure", "failure");
            }
        });

    }


    /**
     * This method is used to ping service when user navigates to this offline screen activity
     */
    private void pingService(final boolean _isCalledForNavigation) {


        GenerationsApp.apiManager.ping(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {

                // Any response hides the spinner, but only a 2xx response leads to further action.
                progressbar.setVisibility(View.GONE);

                if(response.isSuccessful()) {

                    // Only exactly 200 counts as reachable. When started from the sync button it
                    // leaves the screen; otherwise it shows the network bar through
                    // setLayoutVisiblity.
                    if(response.code() == 200) {
                        Log.d(Constants.HC_DEBUG_TAG, "Success Response");

                        if(_isCalledForNavigation) {

                            isBackPressedEnabled = true;
                            onBackPressed();

                        }else {
                            setLayoutVisiblity(OffLineScreen.this);
                        }

                    }else {

                        // Any other 2xx code hides the bar and pings again at once, with no delay
                        // between calls.
                        if(isNetworkBarShowing)  {

                            isNetworkBarShowing = false;
                            llNetworkStatusBox.clearAnimation();
                            llNetworkStatusBox.setVisibility(View.GONE);
                        }
                        pingService(_isCalledForNavigation);

                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                progressbar.setVisibility(View.GONE);

                // Only a ping started by the user shows the error toast. After any failure the bar
                // is hidden and a background ping is retried every 5 s with false, so a failed
                // sync-button ping turns into polling that never closes the screen.
                if(_isCalledForNavigation) {

                    Toast.makeText(OffLineScreen.this, getString(R.string.communication_error_toast), Toast.LENGTH_LONG).show();

                }

                if(isNetworkBarShowing)  {

                    isNetworkBarShowing = false;
                    llNetworkStatusBox.clearAnimation();
                    llNetworkStatusBox.setVisibility(View.GONE);

                }

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pingService(false);
                    }
                }, 5000);

                Log.e(Constants.HC_DEBUG_TAG, t.getMessage());
            }
        });
    }

    @Override
    public void onBackPressed() {

        // The device back key is ignored until a sync or ping path sets the flag. Once it is set,
        // RESULT_OK is returned to the caller.
        if(isBackPressedEnabled  ) {
            setResult(RESULT_OK);
            super.onBackPressed();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A location attempt still under way ends with the screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (userLocationManager != null) {
            userLocationManager.removeUpdates(this);
        }

        // Pairs with the registration in onCreate, so the receiver does not outlive the screen.
        if(localBroadcastManager != null) {

            if(networkStateChangedReciever != null) {

                localBroadcastManager.unregisterReceiver(networkStateChangedReciever);
            }
        }
    }
}
