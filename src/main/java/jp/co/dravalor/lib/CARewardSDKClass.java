/*
 * Holds static reward-tracking settings and forwards a measure request from Unity to the current
 * Unity activity.
 */
package jp.co.dravalor.lib;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

public class CARewardSDKClass {

	public static String m_appkey = "YOUR_APP_KEY";
	public static String m_cid = "YOUR_CID";

	public static String m_pid = "1";
	public static boolean m_mcwait = false;
	public static int m_nor = 1;
	public static String m_cpi = "1";

	public void measure(String pid) {
		// The cast throws ClassCastException unless Unity's current activity is a
		// UnityAndroidActivityClass.
		Activity activity = UnityPlayer.currentActivity;
		((UnityAndroidActivityClass) activity).measure(pid);
	}

	public void Destroy() {
		Activity activity = UnityPlayer.currentActivity;

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

}
