package com.evdetor.sk.euyc;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.marekgogol.sk.euyc.R;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(context, MainActivity.class);

        // The "id" extra is the request code, so each id gets its own PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes one already stored for that id. The extras must hold "id"
        // and "title".
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                context, intent.getExtras().getInt("id"), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The vibration pattern waits 100 ms, then vibrates for 500 ms.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_warning)
                        .setContentTitle("Event starts in 10 minutes")
                        .setContentText(intent.getExtras().getString("title"))
                        .setContentIntent(resultPendingIntent)
                        .setVibrate(new long[] { 100, 500})
                        .setDefaults(Notification.DEFAULT_SOUND)
                        .setAutoCancel(true);


        // Gets an instance of the NotificationManager service
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Builds the notification and issues it.
        mNotifyMgr.notify(intent.getExtras().getInt("id"), mBuilder.build());


        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        // The wake lock is taken only when the screen is off, so the alarm turns the display on to
        // show the notification for 10 s.
        if (!pm.isScreenOn())
        {
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
            wl.acquire(10000);
        }

    }
}
