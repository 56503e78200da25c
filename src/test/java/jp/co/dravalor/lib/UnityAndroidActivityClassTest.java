package jp.co.dravalor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.NotificationChannel;
import android.app.NotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UnityAndroidActivityClassTest {
    @Test
    public void launchCreatesChannelAndTracksForeground() {
        ActivityController<UnityAndroidActivityClass> controller =
                Robolectric.buildActivity(UnityAndroidActivityClass.class).create().start().resume();
        UnityAndroidActivityClass activity = controller.get();
        NotificationChannel channel = activity.getSystemService(NotificationManager.class)
                .getNotificationChannel(activity.getString(R.string.default_notification_channel_id));
        assertEquals(activity.getString(R.string.default_notification_channel_name), channel.getName());
        assertTrue(UnityAndroidActivityClass.isApplicationVisible());
        assertTrue(UnityAndroidActivityClass.isApplicationForeground());
        controller.pause();
        assertFalse(UnityAndroidActivityClass.isApplicationForeground());
        controller.stop();
        assertFalse(UnityAndroidActivityClass.isApplicationVisible());
    }
}
