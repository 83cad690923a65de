/*
 * Shows the settings screen of the gallery lock and writes each choice to PreferenceHelper. Row
 * taps arrive at onClick, which opens a dialog or runs an action. The passcode dialogs store their
 * inputs and the AlertDialog in fields, and saveFakePasscode and savePasscode read those fields
 * later. onCreate has to bind the views, then load the preferences, then attach the listeners,
 * because each step uses what the one before it set up.
 */
package com.nr.gallerylock;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.nr.gallerylock.Utils.AppToaster;
import com.nr.gallerylock.Utils.PreferenceHelper;
import com.nr.gallerylock.fingerprint.FingerprintCallback;
import com.nr.gallerylock.fingerprint.FingerprintHelper;

public class SettingsActivity extends BaseActivity implements View.OnClickListener, FingerprintCallback {
   RelativeLayout fingerprintRow;
   RelativeLayout passcodeRow;
   RelativeLayout fakePasscodeRow;
   RelativeLayout slideShowDurationRow;
   RelativeLayout slideAnimRow;
   RelativeLayout rateRow;
   RelativeLayout shareRow;
   RelativeLayout helpRow;
   RelativeLayout clearRow;
   Switch fingerprintSwitch;
   EditText passcodeInput;
   EditText confirmInput;
   PreferenceHelper prefs;
   Toolbar toolbar;
   /**
    * Index of the pending choice in the slideshow-duration dialog. It is only written to
    * preferences when that dialog's OK button is pressed.
    */
   int selectedDuration;
   /**
    * Index of the pending choice in the slide-animation dialog. It is only written to preferences
    * when that dialog's OK button is pressed.
    */
   int selectedStyle;
   /**
    * Holds the passcode dialog shown most recently, so the submit handlers and the cancel buttons
    * can dismiss it.
    */
   AlertDialog dialog;


    /**
     * Looks up the toolbar and all the rows. This must run before loadSettings and setListeners,
     * which use these fields. passcodeInput and confirmInput are not bound here, because they
     * belong to the dialog layout.
     */
    private void initViews() {
        toolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        fingerprintRow=(RelativeLayout)findViewById(R.id.fingerprint_row);
        passcodeRow=(RelativeLayout)findViewById(R.id.passcode_row);
        fakePasscodeRow=(RelativeLayout)findViewById(R.id.fake_passcode_row);
        slideShowDurationRow=(RelativeLayout)findViewById(R.id.timeout_row);
        slideAnimRow=(RelativeLayout)findViewById(R.id.lockStyle_row);
        rateRow=(RelativeLayout)findViewById(R.id.rate_row);
        shareRow=(RelativeLayout)findViewById(R.id.share_row);
        fingerprintSwitch=(Switch) findViewById(R.id.fingerSwitch);
        helpRow=(RelativeLayout)findViewById(R.id.help_row);
        clearRow=(RelativeLayout)findViewById(R.id.clear_row);

    }

    /**
     * Checks the two dialog fields in a fixed order: passcode present, confirmation present, both
     * at least 4 characters after trimming, and both equal ignoring case. On the first failed
     * check it shows a toast and leaves the dialog open. It relies on showFakePasscodeDialog
     * having bound passcodeInput, confirmInput and dialog.
     */
    private void saveFakePasscode(){
        if (!passcodeInput.getText().toString().trim().isEmpty()){
            if (!confirmInput.getText().toString().trim().isEmpty()){
                if (passcodeInput.getText().toString().trim().length()>3
                        && confirmInput.getText().toString().trim().length()>3){
                    if (passcodeInput.getText().toString().trim().equalsIgnoreCase(confirmInput.getText().toString().trim())){
                        // Falls back to the literal string "null" when no real passcode is stored.
                        String realPass=prefs.getString(PreferenceHelper.PASSCODE_KEY,"null");
                        int length=passcodeInput.getText().toString().trim().length();
                        // the fake passcode may not equal the real one nor its leading part of the same length
                        String realSample=realPass;
                        // Cuts the real passcode to the typed length so its prefix can be
                        // compared. For example, with real "123456" and fake "1234" the sample is
                        // "1234", so the fake is rejected. A fake of "5678" is saved.
                        if (realPass.length()>length){
                            realSample =realPass.substring(0,length);
                        }

                        if (passcodeInput.getText().toString().trim().equals(realPass)||
                                passcodeInput.getText().toString().trim().equals(realSample)){
                            // The dialog is dismissed before the warning opens, so the user has to
                            // reopen the row to try again.
                            dialog.dismiss();
                            showSamePasscodeWarning();

                        }else {
                            dialog.dismiss();
                            prefs.putString(PreferenceHelper.FAKE_PASSCODE_KEY,passcodeInput.getText().toString().trim());
                            AppToaster.showLongToast(SettingsActivity.this,"Fake Passcode changed");
                        }

                    }else {
                        AppToaster.showLongToast(SettingsActivity.this,"Fake Passcodes are not matched");
                    }

                }else {
                    AppToaster.showLongToast(SettingsActivity.this,"Enter minimum 4 digit");
                }

            }else {
                AppToaster.showLongToast(SettingsActivity.this,"Enter confirm passcode");
            }

        }else {
            AppToaster.showLongToast(SettingsActivity.this,"Enter fake passcode");
        }
    }

    /**
     * Runs the same four checks as saveFakePasscode, in the same order, against the dialog bound
     * by showPasscodeDialog.
     */
    private void savePasscode(){
        if (!passcodeInput.getText().toString().trim().isEmpty()){
            if (!confirmInput.getText().toString().trim().isEmpty()){
                if (passcodeInput.getText().toString().trim().length()>3
                        && confirmInput.getText().toString().trim().length()>3){
                    if (passcodeInput.getText().toString().trim().equalsIgnoreCase(confirmInput.getText().toString().trim())){
                        String fakePasscode=prefs.getString(PreferenceHelper.FAKE_PASSCODE_KEY,"null");
                        // the passcode may not equal the fake one nor begin with it: the lock screen would match the fake first
                        if (passcodeInput.getText().toString().trim().startsWith(fakePasscode)){
                            dialog.dismiss();
                            showSamePasscodeWarning();

                        }else {
                            dialog.dismiss();
                            prefs.putString(PreferenceHelper.PASSCODE_KEY,passcodeInput.getText().toString().trim());
                            AppToaster.showLongToast(SettingsActivity.this,"Passcode changed");
                        }

                    }else {
                        AppToaster.showLongToast(SettingsActivity.this,"Passcodes are not matched");
                    }

                }else {
                    AppToaster.showLongToast(SettingsActivity.this,"Enter minimum 4 digit");
                }

            }else {
                AppToaster.showLongToast(SettingsActivity.this,"Enter confirm passcode");
            }

        }else {
            AppToaster.showLongToast(SettingsActivity.this,"Enter new passcode");
        }
    }

    private void openHelp() {
        // Opens the help page in a separate document task without keeping it in history. If no
        // activity can handle those flags, it retries with a plain view intent, and if that also
        // fails it shows a toast.
        String url = "https://help.example/document/edit?usp=sharing";
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri
                                .parse("https://help.example/document/edit?usp=sharing")));
            } catch (ActivityNotFoundException notFound) {
                AppToaster.showLongToast(SettingsActivity.this,"No app can open the help page");
            }
        }

    }

    /**
     * Needs initViews first, because it hides fingerprintRow. The fingerprint row is hidden
     * whenever the platform is older than M, whatever the manufacturer.
     */
    private void loadSettings(){
        prefs=PreferenceHelper.getInstance(this);
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi") &&
                android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.M){
            fingerprintRow.setVisibility(View.GONE);
        }else if (android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.M){
            fingerprintRow.setVisibility(View.GONE);
        }
        // Only sets the switch from the stored flag. The change listener is attached later in
        // setListeners, so this does not trigger it.
        boolean isOn=prefs.getBoolean(PreferenceHelper.FINGER_LOCK_KEY,false);

        fingerprintSwitch.setChecked(isOn);
    }
    private void setListeners(){
        fingerprintRow.setOnClickListener(this);
        passcodeRow.setOnClickListener(this);
        fakePasscodeRow.setOnClickListener(this);
        slideShowDurationRow.setOnClickListener(this);
        rateRow.setOnClickListener(this);
        shareRow.setOnClickListener(this);
        helpRow.setOnClickListener(this);
        clearRow.setOnClickListener(this);
        slideAnimRow.setOnClickListener(this);
        // The fingerprint row's click handler toggles this switch, so both paths end here. Nothing
        // happens below LOLLIPOP. If fingerprint is ready, the flag follows the switch. Otherwise
        // the switch and the flag are forced off and a dialog offers the device settings.
        fingerprintSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP){
                    FingerprintHelper helper=FingerprintHelper.create(SettingsActivity.this,SettingsActivity.this);
                    boolean isReady=helper.isFingerprintReady(SettingsActivity.this);
                    if (isReady){
                        if (isChecked){
                            prefs.putBoolean(PreferenceHelper.FINGER_LOCK_KEY,true);
                        }else {
                            prefs.putBoolean(PreferenceHelper.FINGER_LOCK_KEY,false);
                        }
                    }else {
                        // unhooked while forced off, so this listener does not run again and warn twice
                        buttonView.setOnCheckedChangeListener(null);
                        fingerprintSwitch.setChecked(false);
                        // Inside the anonymous listener, this refers to the listener itself, so
                        // the listener is attached again once the forced change is done.
                        buttonView.setOnCheckedChangeListener(this);
                        prefs.putBoolean(PreferenceHelper.FINGER_LOCK_KEY,false);
                        AlertDialog.Builder builder=new AlertDialog.Builder(SettingsActivity.this,R.style.MyDialogTheme);
                        builder.setMessage("First add your fingerprint from device setting");
                        builder.setPositiveButton("Setting", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(Settings.ACTION_SETTINGS));

                            }
                        });
                        builder.setNegativeButton("cancel",null);
                        builder.create().show();

                    }
                }
            }
        });
    }

    /**
     * Opens the store page for this package through the market scheme. If nothing handles that
     * scheme, it falls back to the web store page.
     */
    private void openRate() {
        String appPackageName = getPackageName();
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                + appPackageName));
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri
                            .parse("http://play.google.com/store/apps/details?id="
                                    + appPackageName)));
        }
    }

    /**
     * Preselects the stored index, which defaults to 1 ("Slide"). Taps only update selectedStyle.
     * OK saves the index, not the label, and cancel leaves the preference unchanged.
     */
    private void showSlideAnimDialog(){
        selectedStyle=prefs.getInt(PreferenceHelper.SLIDE_ANIM_KEY,1);
        String[] styleChoices={"Default","Slide","Zoom","Flip","Cube"};
        AlertDialog.Builder builder=new AlertDialog.Builder(this,R.style.MyDialogTheme);
        builder.setSingleChoiceItems(styleChoices, selectedStyle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedStyle=which;
            }
        });
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                prefs.putInt(PreferenceHelper.SLIDE_ANIM_KEY,selectedStyle);
            }
        });
        builder.setNegativeButton("cancel",null);
        builder.create().show();
    }

    /**
     * Works like the animation dialog, but the default index is 0, which is the 2-second entry.
     * The stored value is the list index 0 to 4, not a number of seconds.
     */
    private void showSlideShowDurationDialog(){
        selectedDuration=prefs.getInt(PreferenceHelper.SLIDE_SHOW_DURATION_KEY,0);
        String[] durationChoices={"2 Seconds","4 Seconds","6 Seconds","8 Seconds","10 Seconds"};
        AlertDialog.Builder builder=new AlertDialog.Builder(this,R.style.MyDialogTheme);
        builder.setSingleChoiceItems(durationChoices, selectedDuration, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedDuration=which;
            }
        });
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                prefs.putInt(PreferenceHelper.SLIDE_SHOW_DURATION_KEY,selectedDuration);
            }
        });
        builder.setNegativeButton("cancel",null);
        builder.create().show();
    }

    /**
     * Sends a plain-text store link through a chooser. Any exception is caught and ignored, so a
     * failure leaves the screen unchanged.
     */
    private void shareApp(){
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT,
                    "Gallery lock - Hide photo,video \n" +
                            "\n" + "Download now!! \n" +
                            "\n"+
                            "https://play.google.com/store/apps/details?id="
                            + getPackageName());
            startActivity(Intent.createChooser(shareIntent, "Share With"));
        } catch (Exception e) {
        }
    }

    /**
     * Each call inflates a fresh layout and reassigns passcodeInput, confirmInput and dialog, so
     * saveFakePasscode always sees the fields of the open dialog. The message shows the current
     * fake passcode, or, when none is stored, says that an empty vault will be shown.
     */
    private void showFakePasscodeDialog(){
        AlertDialog.Builder builder=new AlertDialog.Builder(this,R.style.MyDialogTheme);
        View dialogLayout=getLayoutInflater().inflate(R.layout.passcode_dialog,null);
        passcodeInput=(EditText)dialogLayout.findViewById(R.id.dialog_passcode_field);
        confirmInput=(EditText)dialogLayout.findViewById(R.id.dialog_confirm_field);
        if (prefs.getString(PreferenceHelper.FAKE_PASSCODE_KEY, "").equalsIgnoreCase("")){
            builder.setMessage("It will display empty vault");
            passcodeInput.setHint("Enter fake passcode");
        }else {
            builder.setMessage("Current fake : "+ prefs.getString(PreferenceHelper.FAKE_PASSCODE_KEY, ""));
            passcodeInput.setHint("Change fake passcode");
        }

        confirmInput.setHint("Confirm passcode");


        TextView submitButton=(TextView)dialogLayout.findViewById(R.id.dialog_submit_button);
        TextView cancelButton=(TextView)dialogLayout.findViewById(R.id.dialog_cancel_button);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveFakePasscode();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        builder.setView(dialogLayout);


        dialog=builder.create();

        // Waits 500 ms after the dialog appears before focusing the passcode field and asking for
        // the soft keyboard. The Handler is created inside onShow and posts to that thread's
        // looper.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                try{
                    Handler handler=new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            passcodeInput.callOnClick();
                            passcodeInput.requestFocus();
                            InputMethodManager inputManager= (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                            inputManager.showSoftInput(passcodeInput,InputMethodManager.SHOW_IMPLICIT);
                        }
                    },500);
                }catch (Exception e){

                }
            }
        });
        dialog.show();
    }

    /**
     * Works like showFakePasscodeDialog but submits to savePasscode. The message always shows the
     * stored passcode, or an empty string when none is stored.
     */
    private void showPasscodeDialog(){
        AlertDialog.Builder builder=new AlertDialog.Builder(this,R.style.MyDialogTheme);
        builder.setMessage("Current passcode: "+ prefs.getString(PreferenceHelper.PASSCODE_KEY, ""));
        View dialogLayout=getLayoutInflater().inflate(R.layout.passcode_dialog,null);
        passcodeInput=(EditText)dialogLayout.findViewById(R.id.dialog_passcode_field);
        passcodeInput.setHint("Change passcode");
        confirmInput=(EditText)dialogLayout.findViewById(R.id.dialog_confirm_field);
        TextView submitButton=(TextView)dialogLayout.findViewById(R.id.dialog_submit_button);
        TextView cancelButton=(TextView)dialogLayout.findViewById(R.id.dialog_cancel_button);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePasscode();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        builder.setView(dialogLayout);


        dialog=builder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                try{
                    Handler handler=new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            passcodeInput.callOnClick();
                            passcodeInput.requestFocus();
                            InputMethodManager inputManager= (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                            inputManager.showSoftInput(passcodeInput,InputMethodManager.SHOW_IMPLICIT);
                        }
                    },500);
                }catch (Exception e){

                }
            }
        });
        dialog.show();
    }

    /**
     * Both save paths show this warning after they have dismissed the input dialog.
     */
    private void showSamePasscodeWarning(){
        AlertDialog.Builder builder=new AlertDialog.Builder(this,R.style.MyDialogTheme);
        builder.setMessage("Real and fake passcode are same, please enter diffrent passcode.");
        builder.setPositiveButton("OK",null);
        builder.create().show();
    }



    /**
     * Of the FingerprintCallback methods, only this one acts on this screen, by showing a toast.
     * The stopped, failed, cancelled and error callbacks further down are empty.
     */
    @Override
    public void onAuthSucceeded(FingerprintManager.CryptoObject cryptoObject) {
        AppToaster.showLongToast(this,"Succsess");
    }

    /**
     * Dispatches row taps by view id. The fingerprint row only flips the switch, so the switch
     * listener makes the real decision.
     */
    @Override
    public void onClick(View view) {
        int id=view.getId();
        switch (id){
            case R.id.timeout_row:
                showSlideShowDurationDialog();
                break;

            case R.id.passcode_row:
                showPasscodeDialog();
                break;
            case R.id.fingerprint_row:
                if (fingerprintSwitch.isChecked()){
                    fingerprintSwitch.setChecked(false);
                }else {
                    fingerprintSwitch.setChecked(true);
                }

                break;
            case R.id.rate_row:
                openRate();
                break;
                case R.id.lockStyle_row:
                showSlideAnimDialog();
                break;
            case R.id.share_row:
                shareApp();
                break;
            case R.id.fake_passcode_row:
                showFakePasscodeDialog();
                break;
            case R.id.help_row:
                openHelp();
                break;
            case R.id.clear_row:
                // Writes the value 2 under the video-player key and confirms with a toast. No
                // other preference is touched.
                prefs.putInt(PreferenceHelper.VIDEO_PLAYER_KEY,2);
                AppToaster.showLongToast(SettingsActivity.this,"Cleared");
                break;

        }

    }

    /**
     * Keeps the required order: layout, then views, then preferences, then listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initViews();
        loadSettings();
        setListeners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();
        // The home arrow behaves like the back button. The call to super still runs for every
        // item.
        if (id==android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFingerprintStopped() {

    }

    @Override
    public void onAuthFailed() {

    }

    @Override
    public void onAuthCancelled() {

    }

    @Override
    public void onAuthError(int errorCode, String message) {

    }
}
