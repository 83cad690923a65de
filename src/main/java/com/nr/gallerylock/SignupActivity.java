/*
 * Runs first-time passcode setup, guarded by a storage permission check. onCreate asks for the
 * permission. When it is granted at once, or later through onRequestPermissionsResult, the screen
 * either forwards to LoginActivity, if signup is already done, or binds the form. Submitting
 * validates both fields, keeps the passcode in savedPasscode and asks for confirmation before
 * anything is written to preferences.
 */
package com.nr.gallerylock;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.nr.gallerylock.Utils.PermissionHelper;
import com.nr.gallerylock.Utils.AppToaster;
import com.nr.gallerylock.Utils.PreferenceHelper;

public class SignupActivity extends BaseActivity implements View.OnClickListener {
   PreferenceHelper prefs;
   TextView submitButton;
   EditText passcodeField;
   EditText confirmField;
   /**
    * The validated passcode waiting for confirmation. It is only persisted when Submit is pressed
    * in showPasscodeConfirmation.
    */
   String savedPasscode="";


    /**
     * Checks presence, a minimum length of 4 after trimming and a case-insensitive match. A
     * mismatch or a short passcode clears both fields, but a missing field leaves the other
     * field's text in place.
     */
    private void validateInput(){
        String passcode=passcodeField.getText().toString().trim();
        String confirmPasscode=confirmField.getText().toString().trim();
        if (passcode.length()>0){
            if (confirmPasscode.length()>0){
                if (passcode.length()>3 && confirmPasscode.length()>3){
                    if (passcode.equalsIgnoreCase(confirmPasscode)){
                        savedPasscode=passcode;
                        showPasscodeConfirmation();


                    }else {
                        AppToaster.showLongToast(this,"Both passcode not match");
                        clearFields();
                    }

                }else {
                    AppToaster.showLongToast(this,"Enter minimum 4 digit");
                    clearFields();
                }

            }else {
                AppToaster.showLongToast(this,"Enter confirm passcode");
            }

            }else {
                AppToaster.showLongToast(this,"Enter passcode");
        }
    }
    /**
     * The dialog cannot be dismissed, and both buttons finish this activity, so setup cannot go on
     * without the permission.
     */
    private void showPermissionDeniedDialog(){
        final AlertDialog.Builder builder=new AlertDialog.Builder(this,R.style.MyDialogTheme);
        builder.setCancelable(false);
        builder.setMessage("Allow storage permission from device setting");
        View view=getLayoutInflater().inflate(R.layout.about_dialog_layout,null);
        builder.setView(view);
        ImageView titleImage=(ImageView)view.findViewById(R.id.title_icon);
        titleImage.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.ic_title_security));
        builder.setPositiveButton("Setting", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings();
                finish();
            }
        });
        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        builder.show();
    }


    private void bindViews(){
        submitButton=(TextView)findViewById(R.id.submit_button);
        passcodeField =(EditText)findViewById(R.id.passcode_field);
        confirmField =(EditText)findViewById(R.id.confirm_field);
    }

    private void clearFields(){
        confirmField.setText("");
        passcodeField.setText("");

    }

    private void openAppSettings(){
        Intent intent=new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:"+getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Launched for a result with request code 1112. The caller finishes right after starting
        // it.
        startActivityForResult(intent,1112);

    }

    /**
     * Waits 500 ms before focusing the passcode field and showing the soft keyboard. Exceptions
     * are swallowed.
     */
    private void focusPasscodeField(){
        try{
            Handler handler=new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    passcodeField.callOnClick();
                    passcodeField.requestFocus();
                    InputMethodManager inputManager= (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(passcodeField,InputMethodManager.SHOW_IMPLICIT);
                }
            },500);
        }catch (Exception e){

        }



    }


    private void setListeners(){
        submitButton.setOnClickListener(this);
    }

    /**
     * Hides the keyboard first so the confirmation dialog is fully visible. Submit stores the
     * passcode and the signup-done flag before it opens LoginActivity, so the next launch forwards
     * straight there. Cancel only clears the fields.
     */
    private void showPasscodeConfirmation(){
        try{
            View view=this.getCurrentFocus();

            if (view!= null){
                InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }catch (Exception e){}
        AlertDialog.Builder builder=new AlertDialog.Builder(this,R.style.MyDialogTheme);

        builder.setCancelable(false);
        builder.setMessage("Your passcode is : "+savedPasscode);
        builder.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                prefs.putString(PreferenceHelper.PASSCODE_KEY,savedPasscode);
                prefs.putBoolean(PreferenceHelper.SIGNUP_DONE_KEY,true);
                Intent intent=new Intent(SignupActivity.this,LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
             clearFields();
            }
        });
        builder.show();
    }




    @Override
    public void onClick(View view) {
        int id=view.getId();
        switch (id){
            case R.id.submit_button:
                validateInput();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        prefs=PreferenceHelper.getInstance(this);
        PermissionHelper permissionHelper=new PermissionHelper(this);
        // When the permission is not granted yet, the views are not bound, and
        // onRequestPermissionsResult finishes the setup.
        boolean isGranted=permissionHelper.requestStoragePermission();
        if (isGranted){
            if (prefs.getBoolean(PreferenceHelper.SIGNUP_DONE_KEY, false)){
                Intent intent=new Intent(SignupActivity.this,LoginActivity.class);
                startActivity(intent);
                finish();
            }else {
                bindViews();
                focusPasscodeField();
                setListeners();
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 123 is handled. Grant is read from the current permission state, not
        // from grantResults.
        if (requestCode==123){
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                if (prefs.getBoolean(PreferenceHelper.SIGNUP_DONE_KEY, false)){
                    Intent intent=new Intent(SignupActivity.this,LoginActivity.class);
                    startActivity(intent);
                    finish();
                }else {
                    bindViews();
                    focusPasscodeField();
                    setListeners();
                }

            }else {
                // A false rationale result after a denial usually means the user chose not to be
                // asked again, so only the settings dialog is left. Otherwise the permission is
                // requested again.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    showPermissionDeniedDialog();
                }else {
                    PermissionHelper permissionHelper=new PermissionHelper(this);
                    permissionHelper.requestStoragePermission();

                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
