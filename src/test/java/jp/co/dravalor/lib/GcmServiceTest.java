/*
 * Starts GcmService through launchService, builds it from the intent that call started, and feeds
 * it push broadcasts through push. A push flagged as a notification schedules one RTC_WAKEUP alarm
 * about 1.5 seconds ahead, and that alarm's intent carries the local-notice extras. Every push,
 * flagged or not, is rebroadcast as PUSH_NOTICE to the app's own package. A soft keyboard in use
 * turns the notice into a cancel message for Unity. After closeService and destroy, a push reaches
 * nothing.
 */
package jp.co.dravalor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class GcmServiceTest {
    private Application app;
    private ShadowAlarmManager alarms;
    private ServiceController<GcmService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Granting the receiver permission lets the test's broadcasts reach the service's
        // receiver.
        shadowOf(app).grantPermissions(GcmService.RECEIVER_PERMISSION);
        GcmService.launchService(app);
        service = Robolectric.buildService(GcmService.class, shadowOf(app).getNextStartedService()).create();
    }

    private void push(Intent intent) {
        // Every push gets the receiver's action and the app's package as its category, which is
        // what the service's receiver listens for.
        app.sendBroadcast(intent.setAction(GcmService.RECEIVER_INTENT_FILTER).addCategory(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }


    @Test
    public void noticePushSetsAlarmAndEveryPushIsRebroadcast() {
        long before = System.currentTimeMillis();
        push(new Intent().putExtra("notification", "true").putExtra("notification_id", "7")
                .putExtra("message", "hello").putExtra("soundname", "bell"));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The exact send time is unknown, so the trigger time is bounded by the clock read before
        // the push and after it, each plus 1500 ms.
        assertTrue(alarm.getTriggerAtMs() >= before + 1500 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 1500);
        Intent notice = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(LocalNoticeService.LOCAL_NOTICE, notice.getAction());
        // The notification_id extra is sent as the string "7" and arrives in the alarm intent as
        // the int 7.
        assertEquals(7, notice.getIntExtra(LocalNoticeService.TAG_ID, 0));
        assertEquals(app.getString(R.string.app_name), notice.getCharSequenceExtra(LocalNoticeService.NOTICE_TITLE).toString());
        assertEquals("hello", notice.getCharSequenceExtra(LocalNoticeService.NOTICE_TEXT).toString());
        assertEquals(UnityAndroidActivityClass.class.getName(), notice.getStringExtra(LocalNoticeService.ACTIVITY_NAME));
        assertEquals("bell", notice.getStringExtra(LocalNoticeService.SOUND_NAME));
        assertEquals(R.drawable.app_icon, notice.getIntExtra(LocalNoticeService.ICON_ID, 0));

        // A push without the notification flag schedules no alarm, so the count stays at one, yet
        // it is still rebroadcast.
        push(new Intent().putExtra("message", "plain"));
        assertEquals(1, alarms.getScheduledAlarms().size());
        int pushes = 0;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (GcmService.PUSH_NOTICE.equals(sent.getAction())) {
                assertEquals(app.getPackageName(), sent.getPackage());
                // Rebroadcasts keep push order: the first carries "hello" and the second "plain".
                assertEquals(pushes == 0 ? "hello" : "plain", sent.getStringExtra("message"));
                pushes++;
            }
        }
        assertEquals(2, pushes);
        // No keyboard was set up in this test, so Unity receives nothing.
        assertEquals(Collections.emptyList(), Hosts.unityMessages());
    }

    @Test
    public void keyboardInUseTellsUnityToCancelIt() {
        // Fakes a keyboard service with two clients, which Util.checkKeyboardShow reports as a
        // keyboard in use.
        Hosts.showKeyboard();
        push(new Intent().putExtra("notification", "true").putExtra("message", "hello"));
        assertEquals(Collections.singletonList("AppManager.setCancelKeyBoard()"), Hosts.unityMessages());
    }

    @Test
    public void closeServiceStopsItAndItsReceiver() {
        GcmService.closeService(app);
        assertEquals(GcmService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Destroying the service runs its onDestroy. After that, the late push must produce
        // neither a rebroadcast nor an alarm.
        service.destroy();
        push(new Intent().putExtra("message", "late"));
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            assertTrue(!GcmService.PUSH_NOTICE.equals(sent.getAction()));
        }
        assertNull(alarms.getNextScheduledAlarm());
    }
}
