/*
 * Wraps the platform FingerprintManager as one shared instance that starts a fingerprint scan and
 * turns its results into two outcomes. A caller sets an AuthCallback, checks isAvailable, then
 * calls authenticate. The platform then reports back through the overridden methods, which forward
 * success or failure to the callback. cancel stops the current scan through the CancellationSignal
 * that authenticate created.
 */
package com.alterel.supercleaner.applock.helper;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

/**
 * Helper class for managing fingerprint authentication.
 */

public class FingerprintHelper extends FingerprintManager.AuthenticationCallback {

    private final FingerprintManager fingerprintManager;
    private CancellationSignal cancellationSignal;
    private AuthCallback callback;

    private static FingerprintHelper instance;

    private FingerprintHelper(Context context, FingerprintManager fingerprintManager) {
        this.fingerprintManager = fingerprintManager;
    }

    /**
     * Later calls return the first instance and ignore both arguments.
     */
    public static FingerprintHelper getInstance(Context context, FingerprintManager fingerprintManager) {
        if (instance == null) {
            instance = new FingerprintHelper(context, fingerprintManager);
        }
        return instance;
    }

    /**
     * Does nothing when no hardware is present or no finger is enrolled, and the callback then
     * never fires. Each call makes a fresh CancellationSignal that replaces any earlier one, so
     * cancel only reaches the latest scan.
     */
    public void authenticate(FingerprintManager.CryptoObject cryptoObject) {
        if (!isAvailable()) return;

        cancellationSignal = new CancellationSignal();
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    public void setCallback(AuthCallback callback) {
        this.callback = callback;
    }

    public boolean isAvailable() {
        return fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints();
    }

    public void cancel() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            // Cleared so that a second cancel() is a no-op.
            cancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        // setCallback must be called before authenticate, or these calls throw
        // NullPointerException. The error that cancel() brings is no failed attempt.
        if (errMsgId != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
            callback.onFailure();
        }
    }

    @Override
    public void onAuthenticationFailed() {
        // Both a rejected finger and an error other than a cancel end up in onFailure.
        callback.onFailure();
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        showHelp(helpString);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        callback.onSuccess();
    }

    private void showHelp(CharSequence help) {
    }

    public interface AuthCallback {
        void onSuccess();

        void onFailure();
    }
}
