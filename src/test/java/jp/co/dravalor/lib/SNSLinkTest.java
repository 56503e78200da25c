/*
 * Checks under Robolectric that SNSLink reports Facebook as available only after a package of that
 * name is installed in the shadow package manager, while the Twitter check stays false throughout.
 */
package jp.co.dravalor.lib;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SNSLinkTest {
    @Test
    public void availableOnlyWhenInstalled() {
        Activity activity = Robolectric.buildActivity(UnityAndroidActivityClass.class).create().get();
        SNSLink link = new SNSLink();
        assertFalse(link.isFacebookAvailable_(activity));
        assertFalse(link.isTwitterAvailable_(activity));
        // Only the Facebook package is installed, so the Twitter check must still be false
        // afterwards; this shows the two checks do not share a result.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        assertTrue(link.isFacebookAvailable_(activity));
        assertFalse(link.isTwitterAvailable_(activity));
    }
}
