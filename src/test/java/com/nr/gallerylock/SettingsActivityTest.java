/*
 * Robolectric tests of the settings screen: passcode and fake passcode dialogs with their checks,
 * the fingerprint switch, two choice lists, and the clear, rate, share and help rows. setUp stores
 * real passcode 123456 and fake 5678 before building the activity. Dialogs appear only after the
 * main looper runs, so latestDialog idles it first. submit fills the open passcode dialog, presses
 * submit and returns whichever feedback appeared: the toast, or the message of a new warning
 * dialog. After a warning, the latest dialog is that warning, so the tests reopen the row before
 * submitting again.
 */
package com.nr.gallerylock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.nr.gallerylock.Utils.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private PreferenceHelper prefs;
    private SettingsActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        prefs = PreferenceHelper.getInstance(RuntimeEnvironment.getApplication());
        prefs.putString(PreferenceHelper.PASSCODE_KEY, "123456");
        prefs.putString(PreferenceHelper.FAKE_PASSCODE_KEY, "5678");
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private AlertDialog latestDialog() {
        // Running queued main-thread work lets a dialog shown by a click exist before it is
        // fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    // types into the open passcode dialog and submits; returns the toast, or the warning dialog's text
    private String submit(String passcode, String confirm) {
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_passcode_field)).setText(passcode);
        ((EditText) dialog.findViewById(R.id.dialog_confirm_field)).setText(confirm);
        // Clearing old toasts keeps an earlier message from being read as this submit's result.
        ShadowToast.reset();
        dialog.findViewById(R.id.dialog_submit_button).performClick();
        AlertDialog latest = latestDialog();
        // A different dialog instance means a warning was shown; otherwise the result is a toast
        // and the passcode dialog is still open.
        return latest != dialog ? message(latest) : ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void changePasscodeChecks() {
        activity.findViewById(R.id.passcode_row).performClick();
        // Checks go in this order: empty, empty confirm, fewer than 4 digits, mismatch, equal to
        // the fake passcode.
        assertEquals("Enter new passcode", submit("", ""));
        assertEquals("Enter confirm passcode", submit("9999", ""));
        assertEquals("Enter minimum 4 digit", submit("999", "999"));
        assertEquals("Passcodes are not matched", submit("9999", "9998"));
        assertEquals("Real and fake passcode are same, please enter diffrent passcode.", submit("5678", "5678"));
        // nor one that begins with the fake passcode
        activity.findViewById(R.id.passcode_row).performClick();
        assertEquals("Real and fake passcode are same, please enter diffrent passcode.", submit("56789", "56789"));
        // No rejected attempt changed the stored passcode.
        assertEquals("123456", prefs.getString(PreferenceHelper.PASSCODE_KEY, ""));

        activity.findViewById(R.id.passcode_row).performClick();
        assertEquals("Passcode changed", submit("9999", "9999"));
        assertEquals("9999", prefs.getString(PreferenceHelper.PASSCODE_KEY, ""));
    }

    @Test
    public void fakePasscodeChecks() {
        activity.findViewById(R.id.fake_passcode_row).performClick();
        // The fake passcode dialog shows the current fake as its message.
        assertEquals("Current fake : 5678", message(latestDialog()));
        assertEquals("Enter fake passcode", submit("", ""));
        assertEquals("Fake Passcodes are not matched", submit("4321", "4322"));
        // neither the real passcode nor its leading digits
        assertEquals("Real and fake passcode are same, please enter diffrent passcode.", submit("1234", "1234"));
        // 123456 equals the real passcode in full, while 1234 tested only its leading digits.
        activity.findViewById(R.id.fake_passcode_row).performClick();
        assertEquals("Real and fake passcode are same, please enter diffrent passcode.", submit("123456", "123456"));

        activity.findViewById(R.id.fake_passcode_row).performClick();
        assertEquals("Fake Passcode changed", submit("4321", "4321"));
        assertEquals("4321", prefs.getString(PreferenceHelper.FAKE_PASSCODE_KEY, ""));
    }

    @Test
    public void fingerprintSwitchNeedsAnEnrolledFinger() {
        Switch fingerSwitch = activity.findViewById(R.id.fingerSwitch);
        activity.findViewById(R.id.fingerprint_row).performClick();
        // With no sensor set up, tapping the row leaves the switch off and stores false;
        // getBoolean's default of true shows a value was written.
        assertFalse(fingerSwitch.isChecked());
        assertFalse(prefs.getBoolean(PreferenceHelper.FINGER_LOCK_KEY, true));
        AlertDialog dialog = latestDialog();
        assertEquals("First add your fingerprint from device setting", message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The warning's positive button opens the system settings screen.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        FingerprintManager manager = (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);
        ShadowFingerprintManager fingerprints = Shadow.extract(manager);
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        // With detected hardware and one enrolled finger, the same tap turns both the switch and
        // the preference on.
        activity.findViewById(R.id.fingerprint_row).performClick();
        assertTrue(fingerSwitch.isChecked());
        assertTrue(prefs.getBoolean(PreferenceHelper.FINGER_LOCK_KEY, false));
    }

    private void choose(int row, int choice) {
        activity.findViewById(row).performClick();
        AlertDialog dialog = latestDialog();
        // Picks the list item at the given index, then confirms with the positive button.
        dialog.getListView().performItemClick(null, choice, choice);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void slideshowIntervalAndAnimationChoicesAreStored() {
        choose(R.id.timeout_row, 3);
        // The stored value is the chosen index, 3.
        assertEquals(3, prefs.getInt(PreferenceHelper.SLIDE_SHOW_DURATION_KEY, 0));
        choose(R.id.lockStyle_row, 4);
        assertEquals(4, prefs.getInt(PreferenceHelper.SLIDE_ANIM_KEY, 1));
    }

    @Test
    public void clearRateShareAndHelp() {
        prefs.putInt(PreferenceHelper.VIDEO_PLAYER_KEY, 0);
        activity.findViewById(R.id.clear_row).performClick();
        // Clear sets this preference from 0 to 2.
        assertEquals(2, prefs.getInt(PreferenceHelper.VIDEO_PLAYER_KEY, 0));
        assertEquals("Cleared", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.rate_row).performClick();
        // Rate opens a market details link for the app's own package.
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.share_row).performClick();
        // Share starts a chooser, and the ACTION_SEND intent it wraps is carried in EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        activity.findViewById(R.id.help_row).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
