/*
 * Tests GcmManager against Robolectric's package manager, the host activity's shared preferences
 * and the Unity log. Without the Play services package, initialize shows its own error dialog and
 * registers nothing; the positive button lets the app go on, and the negative button finishes the
 * activity. With the package installed, initialize stores a registration id and the app version
 * and sends the id to Unity. A second call reuses the stored id, and a changed version code forces
 * a new one. The error text for each connection-result code is checked separately.
 */
package jp.co.dravalor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GcmManagerTest {
    /**
     * A fresh host activity is built before each test; its preferences file, named after the
     * activity class, is where the manager's state is read back.
     */
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(UnityAndroidActivityClass.class).setup().get();
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences("UnityAndroidActivityClass", Activity.MODE_PRIVATE);
    }

    /**
     * Adding this package to the shadow package manager is what makes Play services count as
     * present.
     */
    private void installPlayServices() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(activity.getPackageManager()).installPackage(gms);
    }

    /** Runs initialize and waits for its background registration, if any, to reach Unity. */
    private String initialize(int messagesBefore) throws InterruptedException {
        new GcmManager(activity, "1234").initialize();
        // Registration runs off the main thread, so this polls up to 250 times at 20 ms each,
        // about 5 seconds, until one more Unity message than messagesBefore exists. If none
        // arrives, the get below throws on the missing index.
        for (int i = 0; i < 250 && Hosts.unityMessages().size() == messagesBefore; i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return Hosts.unityMessages().get(messagesBefore);
    }

    @Test
    public void missingPlayServicesShowsOwnDialogAndRegistersNothing() {
        GcmManager manager = new GcmManager(activity, "1234");
        manager.initialize();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("GooglePlayServiceエラー", shadowOf(dialog).getTitle().toString());
        assertEquals(manager.getErrorText(ConnectionResult.SERVICE_MISSING) + "\n続行した場合、一部機能が使用できません",
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // The second call shows the dialog again, and this time it is closed with the negative
        // button.
        manager.initialize();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Collections.emptyList(), Hosts.unityMessages());
        // An empty string here means no registration id was stored.
        assertEquals("", prefs().getString(GcmManager.PROPERTY_REG_ID, ""));
    }

    @Test
    public void registersOnceAndAgainAfterVersionChange() throws Exception {
        installPlayServices();
        String first = initialize(0);
        String regId = prefs().getString(GcmManager.PROPERTY_REG_ID, "");
        assertFalse(regId.isEmpty());
        // The stored app version sits under the key "0", and version code 1 is expected after the
        // first registration.
        assertEquals(1, prefs().getInt("0", -1));
        assertEquals("AppManager.setDeviceToken(" + regId + ")", first);

        // A second call with the same version produces the same message, so the saved id is reused
        // rather than replaced.
        assertEquals(first, initialize(1));

        // Raising the package's version code to 2 makes the stored id stale, so the next call
        // registers again and stores version 2.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 2;
        String third = initialize(2);
        assertNotEquals(first, third);
        assertEquals("AppManager.setDeviceToken(" + prefs().getString(GcmManager.PROPERTY_REG_ID, "") + ")", third);
        assertEquals(2, prefs().getInt("0", -1));
    }

    @Test
    public void errorTextPerCode() {
        GcmManager manager = new GcmManager(activity, "1234");
        String cannotStart = "Google Play Serviceを開始することができません。";
        assertEquals("Google Play Serviceのアップデートを行ってください。",
                manager.getErrorText(ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED));
        assertEquals("ネットワークエラーが発生したため、" + cannotStart, manager.getErrorText(ConnectionResult.NETWORK_ERROR));
        assertEquals("接続がタイムアウトしました。", manager.getErrorText(ConnectionResult.TIMEOUT));
        // 99 is a code with no text of its own, so it falls through to the generic
        // unexpected-error message.
        assertEquals("Google Play Serviceに予期せぬエラーが発生したため、" + cannotStart, manager.getErrorText(99));
    }
}
