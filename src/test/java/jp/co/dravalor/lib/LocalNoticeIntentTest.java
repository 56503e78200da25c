/*
 * Tests LocalNoticeIntent scheduling against Robolectric's alarm manager, and LocalNoticeService's
 * handling of a fired alarm. send sets one RTC_WAKEUP alarm at the given time, isScheduled finds
 * it by tag, remove cancels it, and sendRepeat sets the repeat interval. When the alarm fires
 * while the service runs, a notification with the notice's title, text, icon and target activity
 * appears under the same id. isAwakeService is checked against the running-service list.
 */
package jp.co.dravalor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.os.Looper;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class LocalNoticeIntentTest {
    private Application app;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        Hosts.resetStatics();
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
    }

    /**
     * Each call builds a new object, so the checks below show that isScheduled and remove find the
     * alarm by tag rather than by the object that sent it.
     */
    private LocalNoticeIntent notice(int tag) {
        return new LocalNoticeIntent(tag, "Title", "Text", R.drawable.app_icon,
                UnityAndroidActivityClass.class.getName(), app.getPackageName(), "");
    }

    @Test
    public void sendSchedulesAndRemoveCancels() {
        long at = System.currentTimeMillis() + 60000;
        notice(5).send(app, at, 5);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(at, alarm.triggerAtTime);
        // An interval of 0 marks a one-shot alarm.
        assertEquals(0, alarm.interval);
        assertTrue(notice(5).isScheduled(app, 5));
        // Tag 6 has no alarm at this point.
        assertFalse(notice(6).isScheduled(app, 6));

        notice(5).remove(app, 5);
        assertFalse(notice(5).isScheduled(app, 5));
        // After remove, no alarm is left at all.
        assertNull(alarms.peekNextScheduledAlarm());

        notice(6).sendRepeat(app, at, 3600000, 6);
        // 3600000 ms is one hour.
        assertEquals(3600000, alarms.peekNextScheduledAlarm().interval);
    }

    @Test
    public void firedAlarmShowsNoticeWhileServiceRuns() throws Exception {
        LocalNoticeService.launchService(app);
        ServiceController<LocalNoticeService> service =
                Robolectric.buildService(LocalNoticeService.class, shadowOf(app).getNextStartedService()).create();
        // The notice is scheduled for now, and the alarm's PendingIntent is then sent by hand in
        // place of the alarm going off.
        notice(5).send(app, System.currentTimeMillis(), 5);
        alarms.peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(5);
        assertEquals("Title", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Text", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.app_icon, shown.getSmallIcon().getResId());
        assertEquals(UnityAndroidActivityClass.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // Robolectric's running-service list is still empty here, so isAwakeService returns false
        // even though the service was built; it only sees what ActivityManager reports.
        assertFalse(LocalNoticeService.isAwakeService(app));
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, LocalNoticeService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        assertTrue(LocalNoticeService.isAwakeService(app));

        // The service is stopped and then destroyed, ending the test's run of it.
        LocalNoticeService.closeService(app);
        service.destroy();
    }
}
