/*
 * Resolves the app's launcher intent and starts that activity up to the resumed state. It then
 * prints the activity's class, the id and name of each notification channel, and whether
 * UnityAndroidActivityClass reports the app as foreground. Nothing is asserted.
 */
package jp.co.dravalor.lib;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: Android (Robolectric) launches the manifest's launcher activity, and this prints what the app shows. */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {
    @Test
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is loaded by name from the intent's component, so the test follows
        // whatever activity the manifest declares.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).create().start().resume().get();
        System.out.println("activity: " + activity.getClass().getName());
        for (NotificationChannel channel : app.getSystemService(NotificationManager.class).getNotificationChannels()) {
            System.out.println("notice channel: " + channel.getId() + " \"" + channel.getName() + "\"");
        }
        // This is read after resume, so it reports the foreground flag while the launched activity
        // is running.
        System.out.println("isApplicationForeground: " + UnityAndroidActivityClass.isApplicationForeground());
    }
}
