// Stand-in for the CA Reward measurement SDK: holds the settings and logs the launch it is told of.
package jp.co.CAReward_Ack;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CARController {
    public static String appkey;
    public static String cid;
    public static String pid;
    public static String cpi;
    public static boolean mcwait;
    public static int nor;

    public static void notifyAppLaunch(Context context, Intent intent) {
        Log.d("CARController", "notifyAppLaunch " + context.getPackageName() + " " + intent.getComponent());
    }
}
