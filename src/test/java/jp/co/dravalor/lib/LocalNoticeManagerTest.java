/*
 * Tests LocalNoticeManager's scheduling by advancing the main looper's clock and watching for
 * started LocalNoticeJobService intents. A notice added with zeros starts a job at once, and that
 * job posts the notification. A notice with delay and repeat values starts jobs at the times
 * traced below until it is removed. A notice added before init schedules nothing.
 */
package jp.co.dravalor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalNoticeManagerTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        Hosts.resetStatics();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Advances the main looper by the given number of seconds and returns the next started service
     * intent, or null if none was started.
     */
    private Intent runFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void jobRunsNowAndShowsNotice() throws Exception {
        LocalNoticeManager.init(app);
        LocalNoticeManager.add(3, "Title", "Text", 0, 0, "");
        Intent job = runFor(0);
        assertEquals(LocalNoticeJobService.class.getName(), job.getComponent().getClassName());
        // Running the job's start command is what posts notification 3.
        Robolectric.buildService(LocalNoticeJobService.class, job).create().startCommand(0, 1);
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(3);
        assertEquals("Title", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Text", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(UnityAndroidActivityClass.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        // With zero repeat, no further job starts in the following hour.
        assertNull(runFor(3600));
    }

    @Test
    public void delayedJobRepeatsUntilRemoved() throws Exception {
        LocalNoticeManager.init(app);
        LocalNoticeManager.add(4, "Title", "Text", 30, 60, "");
        // Although 30 is passed, no job starts in the first 59 s; one starts at 60 s, and the next
        // one 60 s after that.
        assertNull(runFor(59));
        assertEquals(LocalNoticeJobService.class.getName(), runFor(1).getComponent().getClassName());
        assertNull(runFor(59));
        assertEquals(LocalNoticeJobService.class.getName(), runFor(1).getComponent().getClassName());
        // After remove, no job starts in the following hour.
        LocalNoticeManager.remove(4);
        assertNull(runFor(3600));
    }

    @Test
    public void addBeforeInitSchedulesNothing() {
        // Without init, the static context is still the null left by resetStatics.
        LocalNoticeManager.add(5, "Title", "Text", 0, 0, "");
        assertNull(runFor(3600));
    }
}
