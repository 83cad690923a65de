package com.nr.gallerylock.fingerprint;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

/**
 * Listens for a fingerprint through FingerprintManager and hands each event to the callback.
 */
public class FingerprintHelper extends FingerprintManager.AuthenticationCallback {
    // the error code under which a finger that the device does not recognise is reported
    public static final int ERROR_NOT_RECOGNIZED = 456;

    private final Context context;
    private final FingerprintCallback callback;
    private CancellationSignal cancellationSignal;

    private FingerprintHelper(Context context, FingerprintCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public static FingerprintHelper create(Context context, FingerprintCallback callback) {
        return new FingerprintHelper(context, callback);
    }

    // hardware present and at least one fingerprint enrolled
    public boolean isFingerprintReady(Context context) {
        FingerprintManager manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
    }

    public void startListening() {
        // already listening: the lock screen starts in onCreate and again in its first onResume
        if (cancellationSignal != null) {
            return;
        }
        if (!isFingerprintReady(context)) {
            callback.onFingerprintStopped();
            return;
        }
        cancellationSignal = new CancellationSignal();
        FingerprintManager manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        manager.authenticate(null, cancellationSignal, 0, this, null);
    }

    public void stopListening() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        callback.onAuthSucceeded(result.getCryptoObject());
    }

    @Override
    public void onAuthenticationFailed() {
        callback.onAuthError(ERROR_NOT_RECOGNIZED, "Fingerprint not recognized");
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
            callback.onAuthCancelled();
        } else {
            callback.onAuthError(errorCode, String.valueOf(errString));
        }
    }
}
