/*
 * Posts a status-bar notification that opens MainActivity when tapped and plays the sound chosen
 * in MainActivity's sound dialog.
 */
package com.dranofen.yegaraapp;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.dranofen.yegaraapp.activity.MainActivity;

public class Notify {
    private NotificationCompat.Builder mBuilder;
    /**
     * Every notification uses this id, so a new one replaces the previous one instead of stacking.
     */
    private int mId = 12123;
    private Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    private final String TAG = Notify.class.getSimpleName();
    private NotificationManager mNotificationManager;

    public Notify() {
        mNotificationManager = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void notifyUser(String title, String msg) {
        // Null when the user chose silent or never picked a tone; in that case no sound is set on
        // the builder.
        String soundUri = App.getConfig().getString("sound_uri", null);

        Intent intent = new Intent(App.getContext(), MainActivity.class);
        // The millisecond clock truncated to int still changes from call to call, so each
        // PendingIntent gets its own request code.
        PendingIntent pIntent = PendingIntent.getActivity(App.getContext(), (int) System.currentTimeMillis(), intent, 0);
        mBuilder = new NotificationCompat.Builder(App.getContext().getApplicationContext())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(msg)
                .setContentIntent(pIntent);
        if (soundUri != null) {
            mBuilder.setSound(Uri.parse(soundUri));
        }
        mNotificationManager.notify(mId, mBuilder.build());
    }
}
