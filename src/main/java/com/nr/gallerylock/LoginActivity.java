/*
 * Lock screen with a numeric keypad that opens the vault for either the real passcode or a decoy
 * one, and for a fingerprint when that option is on. Each digit is appended to enteredPassword and
 * checked at once, with no enter key, so the vault opens the moment the entry equals a stored
 * code. The chosen mode is left in the shared AppToaster.decoyMode flag before VaultActivity
 * starts. Fingerprint listening starts in setupSecurity, stops in onPause and restarts in
 * onResume, each time only on API 23 and up with the preference set.
 */
package com.nr.gallerylock;

import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nr.gallerylock.Utils.AppToaster;
import com.nr.gallerylock.Utils.PreferenceHelper;
import com.nr.gallerylock.fingerprint.FingerprintCallback;
import com.nr.gallerylock.fingerprint.FingerprintHelper;

public class LoginActivity extends BaseActivity implements View.OnClickListener, FingerprintCallback {

    PreferenceHelper settings;
    /**
     * Both codes default to empty when unset. A check only runs after a digit is added, so an
     * empty stored code never matches.
     */
    String savedPassword = "";
    String decoyPassword = "";

    TextView digit0, digit1, digit2, digit3,
            digit4, digit5, digit6, digit7,
            digit8, digit9,
            deleteButton, passwordDisplay, hintText;
    String enteredPassword = "";
    FingerprintHelper fingerprintHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_fakepad_lock);

        bindViews();
        // Views are bound before listeners are attached to them, and the codes load here before
        // any key can be pressed.
        setupSecurity();
        setListeners();
    }

    /**
     * Find and bind all UI references.
     */
    private void bindViews() {
        digit0 = (TextView) findViewById(R.id.digit0);
        digit1 = (TextView) findViewById(R.id.digit1);
        digit2 = (TextView) findViewById(R.id.digit2);
        digit3 = (TextView) findViewById(R.id.digit3);
        digit4 = (TextView) findViewById(R.id.digit4);
        digit5 = (TextView) findViewById(R.id.digit5);
        digit6 = (TextView) findViewById(R.id.digit6);
        digit7 = (TextView) findViewById(R.id.digit7);
        digit8 = (TextView) findViewById(R.id.digit8);
        digit9 = (TextView) findViewById(R.id.digit9);

        deleteButton = (TextView) findViewById(R.id.deleteButton);

        passwordDisplay = (TextView) findViewById(R.id.passwordDisplay);
        hintText = (TextView) findViewById(R.id.hintText);
    }

    /**
     * Load credentials and initialize fingerprint if enabled.
     */
    private void setupSecurity() {
        settings = PreferenceHelper.getInstance(this);

        savedPassword = settings.getString(PreferenceHelper.PASSCODE_KEY, "");
        decoyPassword = settings.getString(PreferenceHelper.FAKE_PASSCODE_KEY, "");

        // Fingerprint support needs API 23, hence the check against LOLLIPOP_MR1 (API 22).
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (settings.getBoolean(PreferenceHelper.FINGER_LOCK_KEY, false)) {
                fingerprintHelper = FingerprintHelper.create(this, this);
                // Listening begins right away, and onResume, which follows onCreate, calls
                // startListening again on the same helper.
                fingerprintHelper.startListening();
            }
        }
    }

    /**
     * Setup click and long-click listeners for keypad.
     */
    private void setListeners() {
        digit0.setOnClickListener(this);
        digit1.setOnClickListener(this);
        digit2.setOnClickListener(this);
        digit3.setOnClickListener(this);
        digit4.setOnClickListener(this);
        digit5.setOnClickListener(this);
        digit6.setOnClickListener(this);
        digit7.setOnClickListener(this);
        digit8.setOnClickListener(this);
        digit9.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        deleteButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                enteredPassword = "";
                passwordDisplay.setText("");
                passwordDisplay.setVisibility(View.GONE);
                hintText.setVisibility(View.VISIBLE);
                // Returning false leaves the long press unconsumed, so the click that follows may
                // also reach onClick. deleteLastDigit then finds the entry empty and leaves it
                // empty.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each digit button maps to its own value and the delete button removes one digit. Any
        // other view id is ignored.
        switch (v.getId()) {
            case R.id.digit0:
                appendDigit(0);
                break;
            case R.id.digit1:
                appendDigit(1);
                break;
            case R.id.digit2:
                appendDigit(2);
                break;
            case R.id.digit3:
                appendDigit(3);
                break;
            case R.id.digit4:
                appendDigit(4);
                break;
            case R.id.digit5:
                appendDigit(5);
                break;
            case R.id.digit6:
                appendDigit(6);
                break;
            case R.id.digit7:
                appendDigit(7);
                break;
            case R.id.digit8:
                appendDigit(8);
                break;
            case R.id.digit9:
                appendDigit(9);
                break;

            case R.id.deleteButton:
                deleteLastDigit();
                break;
        }
    }

    /**
     * Add digit to entered password and update the display.
     */
    private void appendDigit(int digit) {
        // Concatenating the int adds its decimal digit, so "12" plus 3 gives "123".
        enteredPassword = enteredPassword + digit;

        passwordDisplay.setVisibility(View.VISIBLE);
        passwordDisplay.setText(enteredPassword);
        hintText.setVisibility(View.GONE);

        checkPassword();
    }

    /**
     * Check whether the entered password matches real or decoy passcodes.
     */
    private void checkPassword() {
        // The real passcode is checked first, so if both passcodes are equal the real mode wins.
        // decoyMode is false for the real passcode and true for the decoy.
        if (enteredPassword.equalsIgnoreCase(savedPassword)) {
            AppToaster.decoyMode = false;
            openVault();
        } else if (enteredPassword.equalsIgnoreCase(decoyPassword)) {
            AppToaster.decoyMode = true;
            openVault();
        }
    }

    private void openVault() {
        // The counter counts real-mode unlocks only, and stops growing once the never-ask-again
        // flag is set.
        boolean neverAskAgain = settings.getBoolean(PreferenceHelper.NEVER_ASK_AGAIN_KEY, false);

        if (!neverAskAgain && !AppToaster.decoyMode) {
            int likeCounter = settings.getInt(PreferenceHelper.LIKE_US_COUNTER_KEY, 0);
            likeCounter = likeCounter + 1;
            settings.putInt(PreferenceHelper.LIKE_US_COUNTER_KEY, likeCounter);
        }

        startActivity(new Intent(LoginActivity.this, VaultActivity.class));
        // Finishing the lock screen keeps Back in the vault from returning to it.
        finish();
    }

    /**
     * Remove last digit from entered password and update display.
     */
    private void deleteLastDigit() {
        if (enteredPassword.length() > 0) {
            enteredPassword = enteredPassword.substring(0, enteredPassword.length() - 1);
        }
        passwordDisplay.setText(enteredPassword);

        if (enteredPassword.length() == 0) {
            passwordDisplay.setVisibility(View.GONE);
            hintText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAuthSucceeded(FingerprintManager.CryptoObject cryptoObject) {
        // A fingerprint always opens the real vault, never the decoy.
        AppToaster.decoyMode = false;
        openVault();
    }

    @Override
    public void onFingerprintStopped() {
        // Turning the preference off also makes onResume and onPause skip the helper from then on.
        settings.putBoolean(PreferenceHelper.FINGER_LOCK_KEY, false);

    }

    @Override
    public void onAuthError(int errorCode, String errorMessage) {
        // Only the not-recognized error shows a toast; other error codes are ignored here.
        if (errorCode == FingerprintHelper.ERROR_NOT_RECOGNIZED) {
            AppToaster.showLongToast(this, "FingerPrint can not recognize");
        }
    }

    @Override
    public void onAuthFailed() {

    }

    @Override
    public void onAuthCancelled() {

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Listening stopped in onPause starts again, with the same checks as setupSecurity.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (settings.getBoolean(PreferenceHelper.FINGER_LOCK_KEY, false)) {
                fingerprintHelper.startListening();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Listening stops whenever the activity leaves the foreground, and onResume starts it
        // again.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (settings.getBoolean(PreferenceHelper.FINGER_LOCK_KEY, false)) {
                fingerprintHelper.stopListening();
            }
        }
    }
}
