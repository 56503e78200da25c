package jp.co.dravalor.lib;

import android.app.Activity;
import android.content.pm.PackageManager;

public class SNSLink
{
    public void postWeb_() {
    }

    public boolean isFacebookAvailable_(Activity activity) {
        boolean isAvailable;
        PackageManager pm = activity.getPackageManager();
        try {
            pm.getApplicationInfo("com.facebook.katana", 0);
            //Package exists. App is installed
            isAvailable = true;
        } catch (PackageManager.NameNotFoundException e) {
            //Package does not exist. App is not installed
            isAvailable = false;
        }
        return isAvailable;
    }

    public boolean isTwitterAvailable_(Activity activity) {
        boolean isAvailable;
        PackageManager pm = activity.getPackageManager();
        try {
            pm.getApplicationInfo("com.twitter.android", 0);
            //Package exists. App is installed
            isAvailable = true;
        } catch (PackageManager.NameNotFoundException e) {
            //Package does not exist. App is not installed
            isAvailable = false;
        }
        return isAvailable;
    }
}
