/*
 * Drives the voice-signature round trip. The site's enableVoiceSignature URL makes
 * HCViewController start VoiceSignatureActivity for a result. The test answers that screen's
 * permission request, presses its buttons and feeds its result back to HCViewController, which
 * must inject setVoiceSign with a success flag, a base64 audio data URL and the user type. Other
 * tests check the recorder's encoder settings and its release on destroy, the toast and buttons
 * when playback fails, cancel, and denied permissions.
 */
package com.ixrelia.mobile;

import static com.ixrelia.mobile.SiteDriver.injected;
import static com.ixrelia.mobile.SiteDriver.launch;
import static com.ixrelia.mobile.SiteDriver.site;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Base64;
import android.view.View;

import com.ixrelia.mobile.VoiceSignature.VoiceSignatureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VoiceSignatureTest {

    /**
     * Set by open and read by answerTheSite and the tests: the launching activity, its request for
     * a result, and the controller used to destroy the screen.
     */
    private HCViewController site;
    private ShadowActivity.IntentForResult request;
    private ActivityController<VoiceSignatureActivity> controller;

    /** The site asks for a signature, and the user answers the permission request. */
    private VoiceSignatureActivity open(int permissionAnswer) {
        site = launch();
        // The user type and time limit travel to the screen as string extras, which are checked
        // below.
        assertTrue(site("enableVoiceSignature=YES&voiceSignatureRequestedUserType=Client&voiceSignatureTimeLimit=5"));
        request = shadowOf(site).getNextStartedActivityForResult();
        controller = Robolectric.buildActivity(VoiceSignatureActivity.class, request.intent).setup();
        VoiceSignatureActivity screen = controller.get();
        // The permission answer is given by calling onRequestPermissionsResult directly, with
        // request code 200 and the same answer for both permissions.
        screen.onRequestPermissionsResult(200,
                new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{permissionAnswer, permissionAnswer});
        return screen;
    }

    private void answerTheSite(VoiceSignatureActivity screen) {
        // Hands the screen's result code and intent to HCViewController as the result of its
        // original request, which is what leads to the injection.
        shadowOf(site).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void aRecordedSignatureIsSavedAndSentToTheSite() throws Exception {
        VoiceSignatureActivity screen = open(PackageManager.PERMISSION_GRANTED);
        assertEquals(VoiceSignatureActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals("Client", request.intent.getStringExtra("voiceSignatureRequestedUserType"));
        assertEquals("5", request.intent.getStringExtra("voiceSignatureTimeLimit"));

        screen.findViewById(R.id.buttonRecord).performClick();
        byte[] sound = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'M', '4', 'A', ' ', 1, 2, 3, 4};
        // Known bytes are written where the screen reads the recording, so the saved result can be
        // compared byte for byte.
        Files.write(new File(Environment.getExternalStorageDirectory(), "Recordings/voiceSignature.mp4").toPath(), sound);
        screen.findViewById(R.id.buttonStopRecording).performClick();
        screen.findViewById(R.id.buttonSaveRecording).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Base64.DEFAULT ends its output with a newline, so the expected data URL carries one too;
        // the 16 bytes give 24 characters plus that newline.
        String voice = "data:audio/mp4;base64," + Base64.encodeToString(sound, Base64.DEFAULT);
        assertEquals(voice, shadowOf(screen).getResultIntent().getStringExtra("voiceData"));
        answerTheSite(screen);
        assertEquals(List.of("setVoiceSign(true,'" + voice + "','Client')"), injected(Constants.JS_INJECT_CALL_SET_VOICE_SIGN));
    }

    @Test
    public void theRecorderWritesAacAt128KbpsAndIsReleasedWithTheScreen() throws Exception {
        VoiceSignatureActivity screen = open(PackageManager.PERMISSION_GRANTED);
        screen.findViewById(R.id.buttonRecord).performClick();
        // The recorder is a private field, read by reflection to reach its shadow.
        Field field = VoiceSignatureActivity.class.getDeclaredField("recorder");
        field.setAccessible(true);
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) field.get(screen));

        assertEquals(MediaRecorder.AudioEncoder.AAC, recorder.getAudioEncoder());
        assertEquals(128_000, recorder.getAudioEncodingBitRate());
        controller.destroy();
        // No stop button was pressed, so destroy by itself must release the recorder.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
    }

    @Test
    public void aRecordingThatCannotBePlayedLeavesTheButtonsAsTheyWere() {
        VoiceSignatureActivity screen = open(PackageManager.PERMISSION_GRANTED);
        screen.findViewById(R.id.buttonRecord).performClick();
        // Unlike the first test, no recording file is written before play is pressed.
        screen.findViewById(R.id.buttonStopRecording).performClick();

        screen.findViewById(R.id.buttonPlay).performClick();

        assertEquals("The recording could not be played.", ShadowToast.getTextOfLatestToast());
        // After the failure, play and save stay offered and stop stays hidden.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.buttonPlay).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.buttonSaveRecording).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.buttonStopRecording).getVisibility());
    }

    @Test
    public void cancelTellsTheSiteThereIsNoSignature() {
        VoiceSignatureActivity screen = open(PackageManager.PERMISSION_GRANTED);

        screen.findViewById(R.id.buttonCancel).performClick();

        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        answerTheSite(screen);
        // A cancelled screen gives false, an empty data string and the requested user type.
        assertEquals(List.of("setVoiceSign(false,'','Client')"), injected(Constants.JS_INJECT_CALL_SET_VOICE_SIGN));
    }

    @Test
    public void withoutPermissionRecordOnlyAsksForIt() {
        // Both permissions are denied, so record must only show the toast and leave the buttons as
        // they are.
        VoiceSignatureActivity screen = open(PackageManager.PERMISSION_DENIED);

        screen.findViewById(R.id.buttonRecord).performClick();

        assertEquals("Please grant permission for accessing microphone and storage to record audio.",
                ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.buttonRecord).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.buttonStopRecording).getVisibility());
    }
}
