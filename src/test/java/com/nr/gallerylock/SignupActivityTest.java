/*
 * Robolectric tests of first-run setup, which asks for storage write permission, then shows a
 * passcode form that checks input, stores the passcode and a signup-done flag, and hands over to
 * LoginActivity. A launch with both the flag and the permission goes straight to login; a denied
 * permission leads to the app's page in system settings. startAndGrant plays the system's part by
 * granting the permission and then delivering the result by hand.
 */
package com.nr.gallerylock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.nr.gallerylock.Utils.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignupActivityTest {
    /**
     * One array serves for granting the permission and for the result callback.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    // the first launch asks for the permission; Android answers "granted" and the form appears
    private SignupActivity startAndGrant() {
        SignupActivity activity = Robolectric.buildActivity(SignupActivity.class).setup().get();
        // The first launch requests WRITE_EXTERNAL_STORAGE.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Granted first, so any permission check made in the callback sees it as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Robolectric records permission requests but never answers them, so the result is
        // delivered by hand.
        activity.onRequestPermissionsResult(123, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        return activity;
    }

    private String submit(SignupActivity activity, String passcode, String confirm) {
        ((EditText) activity.findViewById(R.id.passcode_field)).setText(passcode);
        ((EditText) activity.findViewById(R.id.confirm_field)).setText(confirm);
        activity.findViewById(R.id.submit_button).performClick();
        // The latest toast is the feedback for this submit.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void passcodeChecks() {
        SignupActivity activity = startAndGrant();
        assertEquals("Enter passcode", submit(activity, "", ""));
        assertEquals("Enter confirm passcode", submit(activity, "1234", ""));
        // A passcode shorter than 4 digits is rejected and the field is cleared.
        assertEquals("Enter minimum 4 digit", submit(activity, "123", "123"));
        assertEquals("", ((EditText) activity.findViewById(R.id.passcode_field)).getText().toString());
        assertEquals("Both passcode not match", submit(activity, "1234", "1243"));
    }

    @Test
    public void goodPasscodeIsStoredAndOpensLogin() {
        SignupActivity activity = startAndGrant();
        submit(activity, "1234", "1234");
        // A valid passcode first shows a dialog repeating it; the checks after OK show it stored.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Your passcode is : 1234", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work queued by the button click before the results are checked.
        shadowOf(Looper.getMainLooper()).idle();

        PreferenceHelper prefs = PreferenceHelper.getInstance(activity);
        assertEquals("1234", prefs.getString(PreferenceHelper.PASSCODE_KEY, ""));
        // This flag is what later launches check to skip the form.
        assertTrue(prefs.getBoolean(PreferenceHelper.SIGNUP_DONE_KEY, false));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterLaunchGoesStraightToLogin() {
        // The skip needs both the permission and the flag.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).putBoolean(PreferenceHelper.SIGNUP_DONE_KEY, true);
        SignupActivity activity = Robolectric.buildActivity(SignupActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void permissionDeniedForGoodLeadsToAppSettings() {
        SignupActivity activity = Robolectric.buildActivity(SignupActivity.class).setup().get();
        // A denial shows a dialog that points to the app's settings page.
        activity.onRequestPermissionsResult(123, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Allow storage permission from device setting", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The settings intent targets this app through a "package:" URI.
        assertEquals("package:" + activity.getPackageName(), intent.getDataString());
    }
}
