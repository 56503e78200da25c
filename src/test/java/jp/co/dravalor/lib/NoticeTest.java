/*
 * Tests Notice.show in two states of the host activity. With UnityAndroidActivityClass set up in
 * front, show posts no notification and starts CallDialogActivity with the title and text; if a
 * soft keyboard is in use, it shows the text as a toast instead. With no activity set up, show
 * posts a notification on the default channel, one for each id. The sound choice is read back from
 * Notice's log.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        Hosts.resetStatics();
        app = RuntimeEnvironment.getApplication();
    }

    private Notification show(String soundName) {
        // The calls made through this helper use notification id 2, so the returned notification
        // is the one just posted, or null if none was.
        new Notice().show(app, "Title", "Text", R.drawable.app_icon, UnityAndroidActivityClass.class, 2, soundName);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2);
    }

    @Test
    public void inFrontShowsAlertScreenOrToastOverKeyboard() {
        Robolectric.buildActivity(UnityAndroidActivityClass.class).setup();
        // Clears the activities started during setup, so the next started activity is the one show
        // launches.
        shadowOf(app).clearNextStartedActivities();
        // Null confirms no notification was posted while the activity is in front.
        assertNull(show(""));
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(CallDialogActivity.class.getName(), alert.getComponent().getClassName());
        assertEquals("Title", alert.getCharSequenceExtra(CallDialogActivity.TITLE_KEY));
        assertEquals("Text", alert.getCharSequenceExtra(CallDialogActivity.CONTENTS_KEY));

        Hosts.showKeyboard();
        show("");
        // With the keyboard in use, no dialog activity starts and the text goes to a toast.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("Text", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void behindPostsNotificationOnChannel() {
        Notification shown = show("");
        assertEquals(app.getString(R.string.default_notification_channel_id), shown.getChannelId());
        assertEquals("Title", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Text", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.app_icon, shown.getSmallIcon().getResId());
        assertEquals(UnityAndroidActivityClass.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        new Notice().show(app, "Next", "Text", R.drawable.app_icon, UnityAndroidActivityClass.class, 3, "");
        // A second id, 3, adds a second notification rather than replacing the first.
        assertEquals(2, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());
    }

    /**
     * From Android 8 the support library leaves sound and vibration to the channel, so the branch
     * the sound name takes is read from the log.
     */
    @Test
    public void soundNameChoosesSound() {
        show("");
        show("default");
        show("bell");
        List<String> chosen = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Notice.TAG)) {
            if (item.msg.startsWith("SoundSetting:")) {
                chosen.add(item.msg);
            }
        }
        // The three calls give two SoundSetting lines, so one of the names logs none; the list
        // checks both which sounds were chosen and their order.
        assertEquals(Arrays.asList("SoundSetting:defaultSound", "SoundSetting:notificationSound"), chosen);
    }
}
