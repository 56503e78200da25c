/*
 * Runs three checks against UnityAndroidActivityClass and its helpers under Robolectric. The first
 * drives an activity through create, start, resume, pause and stop. It expects a notification
 * channel built from string resources, and it expects static visible and foreground flags that
 * change with those steps. The second sets the keyboard state and reads it back. The third has
 * CARewardSDKClass.measure pass its static settings on to the CARController stub, which records
 * them in static fields and logs one line.
 */
package jp.co.dravalor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.NotificationChannel;
import android.app.NotificationManager;

import jp.co.CAReward_Ack.CARController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityAndroidActivityClassTest {
    @Before
    public void setUp() throws Exception {
        // Runs before every test, because the flags and settings these tests read are held in
        // static fields that outlive each activity.
        Hosts.resetStatics();
    }

    @Test
    public void launchCreatesChannelAndTracksForeground() {
        ActivityController<UnityAndroidActivityClass> controller =
                Robolectric.buildActivity(UnityAndroidActivityClass.class).create().start().resume();
        UnityAndroidActivityClass activity = controller.get();
        // The channel is looked up by the id from resources, so its name is compared against the
        // matching name resource and not against a literal.
        NotificationChannel channel = activity.getSystemService(NotificationManager.class)
                .getNotificationChannel(activity.getString(R.string.default_notification_channel_id));
        assertEquals(activity.getString(R.string.default_notification_channel_name), channel.getName());
        assertTrue(UnityAndroidActivityClass.isApplicationVisible());
        assertTrue(UnityAndroidActivityClass.isApplicationForeground());
        // Pause clears only the foreground flag while visible stays true; stop then clears
        // visible, so the two flags follow different lifecycle steps.
        controller.pause();
        assertFalse(UnityAndroidActivityClass.isApplicationForeground());
        controller.stop();
        assertFalse(UnityAndroidActivityClass.isApplicationVisible());
    }

    @Test
    public void keyboardStateHoldsWhatUnityReports() {
        UnityAndroidActivityClass.setKeyboardState(true);
        assertTrue(UnityAndroidActivityClass.isOpenKeyboard());
        UnityAndroidActivityClass.setKeyboardState(false);
        assertFalse(UnityAndroidActivityClass.isOpenKeyboard());
    }

    @Test
    public void caRewardMeasureHandsSettingsToController() {
        Robolectric.buildActivity(UnityAndroidActivityClass.class).create();
        CARewardSDKClass.m_appkey = "key";
        CARewardSDKClass.m_cid = "cid";
        CARewardSDKClass.m_mcwait = true;
        CARewardSDKClass.m_nor = 3;
        CARewardSDKClass.m_cpi = "9";
        // measure takes the pid as its argument, and the other five values come from the static
        // fields set above. The last assertion counts the one line the CARController stub logs for
        // each notifyAppLaunch call.
        new CARewardSDKClass().measure("7");
        assertEquals("key", CARController.appkey);
        assertEquals("cid", CARController.cid);
        assertEquals("7", CARController.pid);
        assertTrue(CARController.mcwait);
        assertEquals(3, CARController.nor);
        assertEquals("9", CARController.cpi);
        assertEquals(1, ShadowLog.getLogsForTag("CARController").size());
    }
}
