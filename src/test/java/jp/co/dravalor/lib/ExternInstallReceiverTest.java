/*
 * Broadcasts an install-referrer intent to the app and reads the log lines under the
 * InstallReferrer tag. The test expects three receiver class names, in the fixed order listed,
 * each followed by the referrer string exactly as it was sent.
 */
package jp.co.dravalor.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ExternInstallReceiverTest {
    @Test
    public void referrerReachesEachSdkInOrder() {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=x"));
        // Idling the main looper delivers the broadcast before the log is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> got = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("InstallReferrer")) {
            got.add(item.msg);
        }
        List<String> expected = new ArrayList<String>();
        // Each expected entry is a receiver class name, one space, and then the referrer extra
        // unchanged.
        expected.add("com.tapjoy.InstallReferrerReceiver utm_source=x");
        expected.add("com.google.ads.conversiontracking.InstallReceiver utm_source=x");
        expected.add("com.appsflyer.SingleInstallBroadcastReceiver utm_source=x");
        assertEquals(expected, got);
    }
}
