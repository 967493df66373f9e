/*
 * Registers the device for push messages on the IntentService worker thread. The service gets an
 * instance ID token, posts it to the api server and blocks until the server answers, then
 * subscribes the token to each topic. Whether the server accepted the token is kept in the default
 * SharedPreferences under SENT_TOKEN_TO_SERVER. A REGISTRATION_COMPLETE local broadcast follows
 * whether or not this worked, so receivers must read that flag to learn the outcome.
 */
package com.dranofen.yegaraapp.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.dranofen.yegaraapp.App;
import com.dranofen.yegaraapp.restservice.Api;
import com.dranofen.yegaraapp.restservice.GCMToken;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "gcm-register-service";
    /**
     * Each name here is subscribed as "/topics/" plus the name, so "global" becomes
     * "/topics/global".
     */
    private static final String[] TOPICS = {"global"};

    /**
     * Assigned at the start of onHandleIntent; sendRegistrationToServer and its callbacks use it,
     * so it must be set before either runs.
     */
    private SharedPreferences sharedPreferences;

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        Log.i(TAG, "Handle intent");
        try {
            // String literals are interned, so this lock is shared by every instance and every run
            // of the service in the process, and registrations take place one at a time.
            synchronized (TAG) {
                // get default instance token
                InstanceID instanceID = InstanceID.getInstance(this);
                String token = instanceID.getToken("YOUR_GCM_SENDER_ID",
                        "GCM",
                        null);

                Log.i(TAG, "GCM Registration Token: " + token);

                // todo: check if this token is exists in server yet
                boolean sent = sendRegistrationToServer(token);
                // This runs after the send whatever its outcome. If it throws IOException, the
                // flag write just below is skipped and the catch stores false, even when the
                // server took the token.
                subscribeTopics(token);

                // notify saving to sharedpreferences
                sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, sent)
                        .apply();
            }
        } catch (Exception e) {
            // Any failure, including an interrupted wait or a token request error, leaves the flag
            // false.
            Log.d(TAG, "Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false)
                    .apply();
        }

        // Sent on success and failure alike, once the flag has been written.
        Intent registrationComplete = new Intent(QuickstartPreferences.REGISTRATION_COMPLETE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * Post the registration token that is generated in
     * background to the api server to register
     * the device, and wait for its answer: whether it took the token
     */
    private boolean sendRegistrationToServer(String token) throws InterruptedException {
        Log.i(TAG, "Send gcm token to api server");

        // The server identifies this device by "android-" followed by its ANDROID_ID.
        String client_id = "android-" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        final GCMToken gcmToken = new GCMToken();
        gcmToken.reg_id = token;
        gcmToken.uuid = client_id;
        // The call is only built here; enqueue below starts it on Retrofit's own thread.
        Call<Api.Response> registergcm = Api.encast.registerGCM(gcmToken);

        // The callbacks run on the main thread; this worker thread waits for one of them.
        final CountDownLatch answered = new CountDownLatch(1);
        registergcm.enqueue(new Callback<Api.Response>() {
            @Override
            public void onResponse(Response<Api.Response> response, Retrofit retrofit) {
                // Only exactly 200 counts as success; 201 or 204 take the failure branch and store
                // false.
                if(response.code() == 200) {
                    sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, true)
                            .apply();
                    Log.i(TAG, "Sent gcm token to api server succeeded");
                } else {
                    Log.i(TAG, "Sent gcm token to api server failed. Http error code: " + response.code());
                    sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false)
                            .apply();
                    Toast.makeText(App.getContext(), "GCM token update failed", Toast.LENGTH_SHORT).show();
                }
                // Each callback counts down once, which releases the await in the worker thread.
                answered.countDown();
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e(TAG, "Cannot send gcm token to server");
                sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false)
                        .apply();
                Toast.makeText(App.getContext(), "GCM token send failed", Toast.LENGTH_SHORT).show();
                t.printStackTrace();
                answered.countDown();
            }
        });
        // Blocking is allowed here because this is the IntentService worker thread, not the main
        // thread that runs the callbacks. An interrupt throws into onHandleIntent's catch.
        answered.await();
        // The result is read back from the flag the callback just wrote; apply() updates the
        // in-memory preferences at once, so this read sees the value before it reaches disk.
        return sharedPreferences.getBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false);
    }

    private void subscribeTopics(String token) throws IOException {
        for (String topic : TOPICS) {
            GcmPubSub pubSub = GcmPubSub.getInstance(this);
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }
}
