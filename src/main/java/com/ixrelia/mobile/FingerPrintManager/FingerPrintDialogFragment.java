/*
 * Runs one fingerprint check for as long as the dialog is visible and reports a single pass/fail
 * answer to its host activity. onResume starts authentication with a fresh CancellationSignal and
 * onPause cancels it, so the sensor is only listened to while the dialog is in front. The cancel
 * button and each authentication callback all go through complete. complete hands the result and
 * the Constants.TOUCH_CALL_FROM argument to the host activity and then dismisses the dialog. The
 * host activity must implement OnFingerPrintAuthCompleteListener, or the cast in complete throws
 * ClassCastException.
 */
package com.ixrelia.mobile.FingerPrintManager;

import android.app.DialogFragment;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrelia.mobile.Constants;
import com.ixrelia.mobile.R;

/**
 * Asks for a finger on the sensor, then reports the result and the auth type (REG, LOGIN or
 * DEREG, from the Constants.TOUCH_CALL_FROM argument) to its activity and closes.
 */
public class FingerPrintDialogFragment extends DialogFragment {

    public interface OnFingerPrintAuthCompleteListener {
        void onFingerPrintAuthComplete(boolean success, String authType);
    }

    /**
     * Replaced on each onResume, because a signal cannot be used again once it has been cancelled.
     */
    private CancellationSignal cancellationSignal;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fingerprint_dialog, container, false);
        view.findViewById(R.id.buttonFingerprintCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                complete(false);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        cancellationSignal = new CancellationSignal();
        FingerprintManager fingerprintManager = getActivity().getSystemService(FingerprintManager.class);
        // There is no crypto object, so the check is not bound to a key. A null handler delivers
        // the callbacks on the main thread.
        fingerprintManager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                complete(true);
            }

            // This is called for a finger the sensor does not recognise, so one wrong finger ends
            // the dialog as a failure.
            @Override
            public void onAuthenticationFailed() {
                complete(false);
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                complete(false);
            }
        }, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        cancellationSignal.cancel();
    }

    private void complete(boolean success) {
        // Skips the report when the fragment is no longer attached, where getActivity would return
        // null.
        if (!isAdded()) {
            return;
        }
        ((OnFingerPrintAuthCompleteListener) getActivity())
                .onFingerPrintAuthComplete(success, getArguments().getString(Constants.TOUCH_CALL_FROM));
        dismiss();
    }
}
