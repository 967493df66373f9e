/*
 * Splash screen that checks for Google Play services and starts RegistrationIntentService when
 * they are present. After one second it opens HelpActivity or MainActivity and finishes itself.
 * The help screen is chosen while the need_show_help preference is true or absent.
 */
package com.dranofen.yegaraapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.dranofen.yegaraapp.App;
import com.dranofen.yegaraapp.R;
import com.dranofen.yegaraapp.gcm.RegistrationIntentService;

public class StartActivity extends AppCompatActivity {

    private static final String TAG = "StartActivity";
    public static final String NEED_SHOW_HELP = "need_show_help";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_layout);
        // The Play services check may show a toast or dialog, so it runs here on the main thread;
        // when it closes this screen, no next screen is launched.
        registerGCM();
        if (isFinishing()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on a background thread so the one-second wait does not block the UI; an
                    // interrupt skips opening any next screen.
                    Thread.sleep(1000);
                    if (App.getConfig().getBoolean(NEED_SHOW_HELP, true)) {
                        startActivity(HelpActivity.class);
                    } else {
                        startActivity(MainActivity.class);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void registerGCM() {
        if (checkPlayServices()) {
            Log.i(TAG, "Start gcm register service");
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        } else {
            Log.i(TAG, "Device not supported gcm");
        }
    }

    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Both failure branches return false, so registration is skipped. Only the non-recoverable
        // case finishes this screen, so after the recoverable error dialog the timed launch still
        // runs.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                // Shows the Play services error dialog for this code, using request code 9000.
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                Toast.makeText(this, "Your device do not have Google Play Service", Toast.LENGTH_LONG).show();
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Finishing after the launch removes the splash from the back stack, so pressing Back on the
     * next screen does not return here.
     */
    private void startActivity(Class clazz) {
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
        finish();
    }
}
