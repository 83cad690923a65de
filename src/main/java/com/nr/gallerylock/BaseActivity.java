/*
 * Base activity that closes its whole task when the Home key is pressed. onCreate registers a
 * receiver for the close-system-dialogs broadcast and onDestroy unregisters it. The receiver acts
 * only when the broadcast's reason extra is "homekey".
 */
package com.nr.gallerylock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {


    HomeKeyReceiver homeKeyReceiver;
    IntentFilter homeKeyFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

         homeKeyReceiver = new HomeKeyReceiver();

        homeKeyFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeKeyReceiver, homeKeyFilter);
    }

    @Override
    protected void onDestroy() {
        // Any exception from unregistering is ignored so super.onDestroy still runs.
        try {
            unregisterReceiver(homeKeyReceiver);
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra("reason");

                if (reason != null && reason.equals("homekey")) {
                    // On API 22 and up, finishAndRemoveTask also removes the task from recents.
                    // Older versions use finishAffinity, which finishes this activity and those
                    // below it with the same affinity.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                        finishAndRemoveTask();
                    } else {
                        finishAffinity();
                    }


                }

            }
        }
    }
}
