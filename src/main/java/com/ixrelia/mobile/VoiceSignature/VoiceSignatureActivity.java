/*
 * Dialog-style screen that records a microphone clip to one fixed file, plays it back, and returns
 * it as a Base64 data URL in the result intent. The caller passes a user type and an optional time
 * limit in seconds. The user type comes back on both save and cancel, and the time limit caps how
 * long recording runs. Record, play and stop share one CountDownTimer field and switch button
 * visibility to move between idle, recording and playback states. Each timer's onFinish repeats
 * the stop button's UI reset. Recording is refused on API 23 and later until the permission
 * callback has recorded that both permissions were granted.
 */
package com.ixrelia.mobile.VoiceSignature;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.ixrelia.mobile.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class VoiceSignatureActivity extends AppCompatActivity {

    ImageButton buttonPlay,buttonRecord,buttonStopRecording,buttonRecordProgress,buttonSaveRecording,buttonCancel;
    private MediaRecorder recorder = null;
    private MediaPlayer player = null;
    private CountDownTimer countDownTimer;
    /**
     * Recording cap in milliseconds, 60 000 by default. onCreate replaces it when a time limit is
     * passed in.
     */
    private long maximumAudioDuration = 1000*60;
    /**
     * Added to a passed-in limit so the timer runs one second past it. A limit of "30" gives 30 *
     * 1000 + 1000 = 31 000 ms.
     */
    private long maximumAudioDurationOffset = 1000;
    /**
     * Every recording is written to this one name, and play and save both read the same file.
     */
    private String fileName = "voiceSignature.mp4";
    TextView textViewTimer;
    SeekBar seekBar;
    private int permissionRequestCode = 200;
    /**
     * Stays false until onRequestPermissionsResult sees both grants. The record button checks it
     * only on API 23 and later.
     */
    private boolean hasMicrophoneAndStorageAccessPermission = false;
    String userType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_voice_signature);

        // With this set, a tap outside the window cannot close the dialog, so it ends through
        // save, cancel or back.
        setFinishOnTouchOutside(false);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        buttonRecordProgress=findViewById(R.id.buttonRecordProgress);
        buttonPlay=findViewById(R.id.buttonPlay);
        buttonRecord=findViewById(R.id.buttonRecord);
        textViewTimer =findViewById(R.id.textViewDuration);
        seekBar=findViewById(R.id.seekBar);
        buttonStopRecording=findViewById(R.id.buttonStopRecording);
        buttonSaveRecording=findViewById(R.id.buttonSaveRecording);
        buttonCancel=findViewById(R.id.buttonCancel);

        // May be null. It is returned unchanged in both result intents.
        userType = getIntent().getStringExtra("voiceSignatureRequestedUserType");

        String timeLimitInString = getIntent().getStringExtra("voiceSignatureTimeLimit");
        if(timeLimitInString != null){
            if(timeLimitInString.length() > 0){
                // Non-numeric text makes parseInt throw here. An absent or empty extra keeps the
                // 60-second default.
                maximumAudioDuration = Integer.parseInt(timeLimitInString) * 1000 + maximumAudioDurationOffset;
            }
        }
        // Handlers are attached before the permission request. Recording stays blocked until the
        // permission result arrives.
        setEventHandlers();
        checkPermissions();
    }

    private void checkPermissions() {
        // Below API 23 no request is made and the flag stays false, which the record button
        // ignores on those versions.
        if (Build.VERSION.SDK_INT >= 23) {
            ActivityCompat.requestPermissions(VoiceSignatureActivity.this, new String[]{Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == permissionRequestCode ) {
            boolean permissionToRecordAccepted = false;
            boolean permissionToStoreAccepted = false;

            // Results come back in the order requested: index 0 is RECORD_AUDIO and index 1 is
            // WRITE_EXTERNAL_STORAGE. An empty array, as when the request is interrupted, leaves
            // both false.
            if (grantResults.length > 0) {
                permissionToRecordAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                permissionToStoreAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            }
            if (permissionToRecordAccepted && permissionToStoreAccepted) {
                hasMicrophoneAndStorageAccessPermission = true;
            } else {
                hasMicrophoneAndStorageAccessPermission = false;
            }
        }
    }

    private void setEventHandlers() {
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                buttonPlay.setVisibility(View.GONE);
                buttonStopRecording.setVisibility(View.VISIBLE);
                buttonSaveRecording.setVisibility(View.GONE);
                buttonCancel.setVisibility(View.GONE);

                // Plays the saved file. The seek bar and timer are driven by the file's metadata
                // duration, not by the player. A file that cannot be played leaves the buttons as
                // they were.
                if (player != null) {
                    player.release();
                }
                player = new MediaPlayer();
                final int duration;
                try{
                    player.setDataSource(getRecorderFile().getAbsolutePath());
                    player.prepare();
                    player.start();
                    // The duration is read from the file's metadata in milliseconds. If it is
                    // missing, parseInt throws and control goes to the same catch.
                    duration = getPlaybackDuration();
                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),"The recording could not be played.",Toast.LENGTH_LONG).show();
                    buttonPlay.setVisibility(View.VISIBLE);
                    buttonStopRecording.setVisibility(View.GONE);
                    buttonSaveRecording.setVisibility(View.VISIBLE);
                    buttonCancel.setVisibility(View.VISIBLE);
                    return;
                }

                // The range is in milliseconds, matching the progress that onTick sets.
                seekBar.setMax(duration);

                // The 1 ms interval requests ticks as often as the main thread delivers them. Each
                // tick shows elapsed time: with a duration of 5 400 ms and 2 100 ms left, progress
                // is 3300 and the text reads 0:03.
                countDownTimer = new CountDownTimer(duration, 1) {
                    public void onTick(long millisUntilFinished) {
                        seekBar.setProgress((int)(duration-millisUntilFinished));
                        long minutes = TimeUnit.MILLISECONDS.toMinutes(duration-millisUntilFinished);
                        long seconds = TimeUnit.MILLISECONDS.toSeconds(duration-millisUntilFinished) % 60;
                        // Seconds below 10 are zero-padded, so 65 000 ms elapsed shows as 1:05.
                        textViewTimer.setText(minutes+":"+(seconds < 10 ? ("0"+seconds):seconds));
                        Log.d("Timer: ", "duration"+duration+"millisUntilFinished: "+millisUntilFinished);
                    }
                    // Runs once the file's duration has passed and resets the UI as the stop
                    // button does, leaving the player to finish on its own.
                    public void onFinish() {
                        textViewTimer.setText("0:00");
                        seekBar.setVisibility(View.VISIBLE);
                        buttonCancel.setVisibility(View.VISIBLE);
                        seekBar.setProgress(0);
                        buttonPlay.setVisibility(View.VISIBLE);
                        buttonStopRecording.setVisibility(View.GONE);
                        buttonSaveRecording.setVisibility(View.VISIBLE);
                        buttonRecordProgress.clearAnimation();
                        buttonRecordProgress.setVisibility(View.GONE);
                    }
                }.start();
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("voiceSignatureRequestedUserType",userType);
                // The cancel result still carries the user type.
                setResult(Activity.RESULT_CANCELED, intent);
                finish();
            }
        });

        buttonSaveRecording.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The file on disk is read at tap time. If nothing has been recorded, opening the
                // file fails and this extra is an empty string.
                intent.putExtra("voiceData",getBase64StringOfAudio());
                intent.putExtra("voiceSignatureRequestedUserType",userType);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        buttonStopRecording.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling stops further ticks, so the timer's own onFinish does not run
                // afterwards.
                countDownTimer.cancel();
                textViewTimer.setText("0:00");
                seekBar.setProgress(0);
                seekBar.setVisibility(View.VISIBLE);
                buttonCancel.setVisibility(View.VISIBLE);
                buttonPlay.setVisibility(View.VISIBLE);
                buttonStopRecording.setVisibility(View.GONE);
                buttonSaveRecording.setVisibility(View.VISIBLE);
                buttonRecordProgress.clearAnimation();
                buttonRecordProgress.setVisibility(View.GONE);
                // Shared by playback and recording. If the player is playing, only playback stops;
                // otherwise a recorder still held is stopped and released.
                if(player != null && player.isPlaying()) {
                    player.stop();
                }else if (recorder != null) {
                    // stop() finalises the file so it can be played. Setting the field to null
                    // keeps a later tap or onDestroy from stopping or releasing it again.
                    recorder.stop();
                    recorder.release();
                    recorder = null;
                }
            }
        });

        buttonRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag matters only on API 23 and later. Older versions go straight to
                // preparing the recorder.
                if(Build.VERSION.SDK_INT >= 23 && hasMicrophoneAndStorageAccessPermission == false){
                    Toast.makeText(getApplicationContext(),"Please grant permission for accessing microphone and storage to record audio.",Toast.LENGTH_LONG).show();
                    return;
                }
                // On failure, prepareMediaRecorder has already released the recorder and set the
                // field to null.
                if (!prepareMediaRecorder()) {
                    Toast.makeText(getApplicationContext(),"Recording could not be started. Please try again.",Toast.LENGTH_LONG).show();
                    return;
                }
                Toast.makeText(getApplicationContext(),"Tell me something",Toast.LENGTH_LONG).show();
                buttonCancel.setVisibility(View.GONE);
                buttonRecordProgress.setVisibility(View.VISIBLE);
                buttonStopRecording.setVisibility(View.VISIBLE);
                buttonRecordProgress.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),R.anim.pulse));
                buttonRecord.setVisibility(View.GONE);

                // Reached only after prepare() has succeeded, which start() requires.
                recorder.start();

                // Counts up to the cap. When it runs out, onFinish stops and releases the recorder
                // as the stop button would, so maximumAudioDuration bounds the clip length.
                countDownTimer = new CountDownTimer(maximumAudioDuration, 1) {
                    public void onTick(long millisUntilFinished) {
                        long minutes = TimeUnit.MILLISECONDS.toMinutes(maximumAudioDuration-millisUntilFinished);
                        long seconds = TimeUnit.MILLISECONDS.toSeconds(maximumAudioDuration-millisUntilFinished) % 60;
                        textViewTimer.setText(minutes+":"+(seconds < 10 ? ("0"+seconds):seconds));
                        Log.d("Timer: ", "duration"+maximumAudioDuration+"millisUntilFinished: "+millisUntilFinished);
                    }
                    public void onFinish() {
                        recorder.stop();
                        recorder.release();
                        recorder = null;
                        countDownTimer.cancel();
                        textViewTimer.setText("0:00");
                        seekBar.setVisibility(View.VISIBLE);
                        buttonCancel.setVisibility(View.VISIBLE);
                        buttonPlay.setVisibility(View.VISIBLE);
                        buttonStopRecording.setVisibility(View.GONE);
                        buttonSaveRecording.setVisibility(View.VISIBLE);
                        buttonRecordProgress.clearAnimation();
                        buttonRecordProgress.setVisibility(View.GONE);
                    }
                }.start();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A recording, playback or countdown still under way ends with the screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    /**
     * Source, format, encoder and output file are set in that order before prepare(). Setting the
     * encoder before the output format throws. Gives false, with the recorder released, when
     * prepare() fails.
     */
    private boolean prepareMediaRecorder() {
        recorder = new MediaRecorder();

        ContentValues values = new ContentValues(3);
        values.put(MediaStore.MediaColumns.TITLE, fileName);
        // Bit rate of 128 000 bit/s and 44 100 Hz sampling for the AAC encoder set below. Like the
        // other settings, they must come before prepare().
        recorder.setAudioEncodingBitRate(128000);
        recorder.setAudioSamplingRate(44100);
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(getRecorderFile().getAbsolutePath());

        try {
            recorder.prepare();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
            return false;
        }
    }

    private File getRecorderFile(){
        // Called on every record, play and save, so the Recordings folder under external storage
        // is created on first use. mkdirs() on an existing folder changes nothing.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Recordings/");
        file.mkdirs();
        return new File(file.getAbsolutePath() + File.separator + fileName);
    }

    private int getPlaybackDuration(){
        // The path has no scheme, and the retriever treats such a Uri as a local file path.
        Uri uri = Uri.parse(getRecorderFile().getAbsolutePath());
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(getApplicationContext(), uri);
        String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            // release() declares IOException on newer API levels, which is why the catch is here.
            // The duration already read is returned either way.
            mmr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Milliseconds as text: a 4.2-second recording gives "4200".
        return Integer.parseInt(durationStr);
    }

    private String getBase64StringOfAudio(){
        String base64StringOfAudio = "";
        try {
            File audioFile = getRecorderFile();
            byte[] soundBytes;
            // The buffer is 100 bytes larger than the file. Only the first bytesRead bytes are
            // encoded, so the spare tail never reaches the output.
            soundBytes = new byte[(int)audioFile.length()+100];
            try (FileInputStream fis = new FileInputStream(audioFile)) {
            int bytesRead = fis.read(soundBytes);
            // Prefixed as a data URL of the MPEG-4 audio that the recorder writes. An IOException
            // leaves the result as an empty string.
            base64StringOfAudio = "data:audio/mp4;base64,"+Base64.encodeToString(soundBytes, 0, bytesRead, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return base64StringOfAudio;
    }
}
