/*
 * Handles incoming push messages: the "message" extra is parsed as JSON into a CastInfo, stamped
 * with the receipt time and saved to the local cache whatever the filters say. Only when the item
 * matches the current filter settings does handleMessage show a notification with the
 * description's HTML stripped and post the item on the default EventBus. Any exception from
 * parsing, saving or notifying is printed, and the rest of that message's handling is skipped.
 */
package com.dranofen.yegaraapp.gcm;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.gson.Gson;
import com.dranofen.yegaraapp.Notify;
import com.dranofen.yegaraapp.restservice.CastInfo;

import de.greenrobot.event.EventBus;

import java.util.Date;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "gcm-listener";

    @Override
    public void onMessageReceived(String from, Bundle data) {
        try {
            Log.i(TAG, "Received push notification");
            String message = data.getString("message");
            Log.i(TAG, "Message: " + message);

            // conver to castinfo type, will throw exception if not valid
            Gson gson = new Gson();
            CastInfo castInfo = gson.fromJson(message, CastInfo.class);
            // The payload gives no time, so the receipt time is stored here; getCachedCastInfo
            // sorts the cache newest first by this column.
            castInfo.created_at = new Date();
            castInfo.save();

            handleMessage(castInfo);
            Log.i(TAG, "gcm message received: " + message);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void handleMessage(CastInfo castInfo) {
        if(CastInfo.isCastInfoValid(castInfo)) {
            new Notify().notifyUser("New casting is available", stripHtml(castInfo.description));
            EventBus.getDefault().post(castInfo);
        }
    }

    public String stripHtml(String html) {
        return Html.fromHtml(html).toString();
    }
}
