package com.nr.gallerylock.fingerprint;

import android.hardware.fingerprint.FingerprintManager;

/**
 * The fingerprint events that FingerprintHelper hands on to the lock and settings screens.
 */
public interface FingerprintCallback {
    void onAuthSucceeded(FingerprintManager.CryptoObject cryptoObject);

    // fingerprints can't be used: no hardware or none enrolled
    void onFingerprintStopped();

    void onAuthError(int errorCode, String errorMessage);

    void onAuthFailed();

    void onAuthCancelled();
}
