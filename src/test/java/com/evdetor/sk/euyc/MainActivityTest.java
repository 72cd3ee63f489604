/*
 * Robolectric tests that drive MainActivity through its fields and the stub XWalkView, which
 * reports each load from a posted runnable. That is why every helper idles the main looper before
 * anything is asserted. The tests cover the start page and location permission, the fallback when
 * a load fails, swipe refresh, handing links to other apps, and the reminder alarm with its
 * notification and wake lock.
 */
package com.evdetor.sk.euyc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.*;
import android.support.v4.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.xwalk.core.XWalkResourceClient;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * MISSING is expected to be absent from the assets, so the stub's asset open fails and reports
     * ERROR_FILE_NOT_FOUND.
     */
    static final String START = "file:///android_asset/index.html", MISSING = "file:///android_asset/no.html";

    MainActivity activity;

    /**
     * setup() runs create, start and resume; idling then runs the posted load callbacks.
     */
    void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Drains the posted load so its finished or error callback has fired.
     */
    void load(String url) {
        activity.loadWebView(url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchLoadsStartPageAndAsksForLocation() {
        launch();
        assertEquals(START, activity.myFrame.getUrl());
        assertFalse(activity.progressBar);
        assertEquals(START, activity.location);
        // The permission is not granted here, so launching requests coarse location.
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void grantedLocationIsNotAskedFor() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        launch();
        // Null means no permission request was made at all.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void loadErrorShowsStartPageAndKeepsLocation() {
        launch();
        load(MISSING);
        // The failed load swaps in START, while location keeps the failed URL so that a refresh
        // can retry it.
        assertTrue(activity.errorPage);
        assertEquals(START, activity.myFrame.getUrl());
        assertEquals(MISSING, activity.location);
    }

    @Test
    public void refreshRetriesLocationOnErrorPageElseReloads() throws Exception {
        launch();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.myFrame.getParent();
        // There is no getter for the refresh listener, so it is read by reflection.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // After MISSING the error page is showing and refresh must load MISSING again; after START
        // it reloads START. The stub sets its URL synchronously, so getUrl matches before idling.
        for (String url : new String[] {MISSING, START}) {
            load(url);
            // This sets the indicator the way a swipe would, so the later check proves the
            // activity clears it.
            swipe.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
            assertEquals(url, activity.myFrame.getUrl());
            // This runs the posted load; MISSING fails again, yet refreshing must still end.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(swipe.isRefreshing());
        }
    }

    @Test
    public void appLinksLeaveTheView() {
        launch();
        XWalkResourceClient client = activity.myFrame.resourceClient;
        // Each external scheme is handed to another activity with the same data string, while
        // START stays in the view.
        for (String url : new String[] {"sms:1", "fb://page/123456789012345", "http://a.sk", "https://a.sk"}) {
            assertTrue(client.shouldOverrideUrlLoading(activity.myFrame, url));
            assertEquals(url, shadowOf(activity).getNextStartedActivity().getDataString());
        }
        assertFalse(client.shouldOverrideUrlLoading(activity.myFrame, START));
        Uri page = Uri.parse("https://facebook.com/123456789012345");
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, page), new ResolveInfo());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(activity.myFrame, "fb://page/123456789012345"));
        assertEquals(page, shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void reminderNotifiesTenMinutesBeforeStart() throws Exception {
        launch();
        ((JSInterface) activity.myFrame.javascriptInterfaces.get("Android")).setReminder(7, "Concert", 1_800_000_000_000L);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(activity.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(1_800_000_000_000L - 600_000, alarm.getTriggerAtMs());
        // This delivers the broadcast to AlarmReceiver; the notification is posted under the
        // reminder's id, 7.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(7);
        assertEquals("Event starts in 10 minutes", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Concert", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(com.marekgogol.sk.euyc.R.drawable.ic_warning, notification.getSmallIcon().getResId());
        assertEquals(Notification.FLAG_AUTO_CANCEL, notification.flags & Notification.FLAG_AUTO_CANCEL);
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The screen counts as on here, so no wake lock is taken.
        assertNull(ShadowPowerManager.getLatestWakeLock());
    }

    @Test
    public void alarmWakesScreenWhenOff() {
        launch();
        shadowOf(activity.getSystemService(PowerManager.class)).setIsInteractive(false);
        // onReceive is called directly, with the same extras an alarm would carry.
        new AlarmReceiver().onReceive(activity, new Intent().putExtra("id", 7).putExtra("title", "Concert"));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Robolectric's sleep advances the clock, so a wake lock held with a timeout of at most 60
        // seconds is released.
        SystemClock.sleep(60_000);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
