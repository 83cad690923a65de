/*
 * Robolectric tests of the lock screen's keypad and fingerprint unlock. setUp stores real passcode
 * 1234 and fake 5678, so typing either opens VaultActivity, with AppToaster.decoyMode telling
 * which vault is used. type() presses keypad buttons found by resource name. The fingerprint tests
 * fake an enrolled sensor with ShadowFingerprintManager and turn the finger lock preference on
 * before the activity is built, because it reads both during setup.
 */
package com.nr.gallerylock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.TextView;

import com.nr.gallerylock.Utils.AppToaster;
import com.nr.gallerylock.Utils.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private PreferenceHelper prefs;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        prefs = PreferenceHelper.getInstance(RuntimeEnvironment.getApplication());
        prefs.putString(PreferenceHelper.PASSCODE_KEY, "1234");
        prefs.putString(PreferenceHelper.FAKE_PASSCODE_KEY, "5678");
    }

    private void type(LoginActivity activity, String digits) {
        for (char c : digits.toCharArray()) {
            // Ids are found by name, "digit" plus the character, so each digit maps to its button
            // without a table.
            int id = activity.getResources().getIdentifier("digit" + c, "id", activity.getPackageName());
            activity.findViewById(id).performClick();
        }
    }

    private String nextActivity(LoginActivity activity) {
        // Each call takes the next started intent off Robolectric's queue, so a second call sees
        // only later launches.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void keypadDeleteAndLongPressClear() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView display = activity.findViewById(R.id.passwordDisplay);
        type(activity, "123");
        assertEquals("123", display.getText().toString());
        activity.findViewById(R.id.deleteButton).performClick();
        assertEquals("12", display.getText().toString());
        // A long press on delete clears the whole entry and brings the hint back.
        activity.findViewById(R.id.deleteButton).performLongClick();
        assertEquals("", display.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hintText).getVisibility());
        // A partial entry never opens anything.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void realPasscodeOpensRealVault() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, "1234");
        // Four matching digits unlock at once with no submit step, so entry is checked as it is
        // typed.
        assertEquals(VaultActivity.class.getName(), nextActivity(activity));
        assertFalse(AppToaster.decoyMode);
        // The lock screen finishes itself on unlock.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void decoyPasscodeOpensDecoyVault() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, "5678");
        assertEquals(VaultActivity.class.getName(), nextActivity(activity));
        assertTrue(AppToaster.decoyMode);
    }

    // an enrolled finger, with the fingerprint lock turned on
    private ShadowFingerprintManager fingerprintLock() {
        FingerprintManager manager = (FingerprintManager) RuntimeEnvironment.getApplication().getSystemService(Context.FINGERPRINT_SERVICE);
        ShadowFingerprintManager fingerprints = Shadow.extract(manager);
        fingerprints.setIsHardwareDetected(true);
        // One enrolled finger plus detected hardware is what the lock needs to be usable.
        fingerprints.setDefaultFingerprints(1);
        prefs.putBoolean(PreferenceHelper.FINGER_LOCK_KEY, true);
        return fingerprints;
    }

    @Test
    public void unrecognisedFingerIsToldAndRecognisedOneUnlocksRealVault() {
        ShadowFingerprintManager fingerprints = fingerprintLock();
        // Starting in decoy mode shows that a fingerprint unlock switches back to the real vault.
        AppToaster.decoyMode = true;
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();

        fingerprints.authenticationFails();
        // A failed match shows a toast and opens nothing.
        assertEquals("FingerPrint can not recognize", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        fingerprints.authenticationSucceeds();
        assertEquals(VaultActivity.class.getName(), nextActivity(controller.get()));
        assertFalse(AppToaster.decoyMode);
        controller.pause();
    }

    @Test
    public void fingerprintUnlocksAfterTheLockScreenWasLeftAndResumed() {
        ShadowFingerprintManager fingerprints = fingerprintLock();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        // After a pause and resume, fingerprint unlock still works.
        controller.pause().resume();
        fingerprints.authenticationSucceeds();
        assertEquals(VaultActivity.class.getName(), nextActivity(controller.get()));
    }

    @Test
    public void fingerprintThatCantBeUsedTurnsTheSettingOff() {
        // No sensor or enrolled finger is set up here, so starting the screen switches the setting
        // off; the default of true passed to getBoolean means false must have been written.
        prefs.putBoolean(PreferenceHelper.FINGER_LOCK_KEY, true);
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertFalse(prefs.getBoolean(PreferenceHelper.FINGER_LOCK_KEY, true));
    }
}
