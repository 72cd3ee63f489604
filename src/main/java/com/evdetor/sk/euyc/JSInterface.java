/*
 * Lets the page's script schedule a reminder: setReminder wraps the id and title in a broadcast
 * intent for AlarmReceiver and hands it to AlarmManager as an exact alarm.
 */
package com.evdetor.sk.euyc;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkView;

public class JSInterface {

    Context context;

    public JSInterface(Context context, XWalkView view) {
        this.context = context;
    }

    /**
     * The page calls Android.setReminder(id, title, start), start in milliseconds; AlarmReceiver
     * fires 10 minutes before it.
     */
    @JavascriptInterface
    public void setReminder(int id, String title, long start) {
        Intent intent = new Intent(context, AlarmReceiver.class).putExtra("id", id).putExtra("title", title);
        // The id is the request code, so a second call with the same id updates that
        // PendingIntent's extras and replaces its alarm rather than adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP takes wall-clock milliseconds and wakes the device; start 1_800_000_000_000
        // gives a trigger at 1_799_999_400_000.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, start - 10 * 60 * 1000, pendingIntent);
    }
}
