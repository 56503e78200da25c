/*
 * The game's main Unity activity. It counts its own lifecycle calls in static counters so that
 * other classes, such as Notice, can ask whether the app is in front or visible without holding
 * the activity. On creation it passes deep-link data to AppsFlyer and, on Android 8 and later,
 * creates the notification channel that Notice posts to. It also copies reward measurement values
 * into CARController, and keeps a keyboard flag that other code sets and reads through static
 * methods.
 */
package jp.co.dravalor.lib;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.MessagingUnityPlayerActivity;

import jp.co.CAReward_Ack.CARController;

public class UnityAndroidActivityClass extends MessagingUnityPlayerActivity {
    public static final String TAG = "UnityActivityClass";
//    ----------------------------------------------------------------------------------
//  フィールド
//  ----------------------------------------------------------------------------------
    private static int resumed;
    /**
     * Each counter only grows, and the state comes from comparing a pair. Because they are static,
     * they last for the life of the process, across recreated activity instances.
     */
    private static int paused;
    private static int started;
    private static int stopped;
    //テキスト入力欄が画面に表示されてるかどうか
    private static boolean keyboardState;

    /**
     * 読み込んだ当初に呼ばれる
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.d(TAG, "onCreate");

        super.onCreate(savedInstanceState);

        Log.d(TAG, "OverrideActivity UnityAndroidActivityClass onCreate called!");

        // AppsFlyerの導入
        AppsFlyerLib.getInstance().sendDeepLinkData(this);

        // Notification channels exist only from API 26. Below that, NotificationCompat ignores the
        // channel id that Notice passes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // SDK 26 = Android 8+

            //リソースで定義したチャンネルIdを指定して作成する
            String channelId = getString(getResources().getIdentifier(LocalNoticeManager.DEFAULT_NOTICE_CHANNEL_ID,"string",getPackageName()));
            String channelname = getString(getResources().getIdentifier(LocalNoticeManager.DEFAULT_NOTICE_CHANNEL_NAME,"string",getPackageName()));

            NotificationManager manager = getSystemService(NotificationManager.class);
            // The channel is created with IMPORTANCE_DEFAULT only when no channel with this id
            // exists yet.
            if(manager != null && manager.getNotificationChannel(channelId) == null) {
                // 通知チャンネルの作成
                NotificationChannel mChannel = new NotificationChannel(channelId, channelname, NotificationManager.IMPORTANCE_DEFAULT);
                manager.createNotificationChannel(mChannel);

                Log.d(TAG, "set bkon NotificationChannel");
            }
            else {
                Log.d(TAG, "exist bkon NotificationChannel");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        resumed++;
        super.onResume();
    }

    @Override
    public void onPause() {
        // For example, one onResume followed by onPause leaves resumed at 1 and paused at 1, so
        // the log prints false. The next onResume makes it 2 to 1, and the app counts as
        // foreground again.
        paused++;

        Log.d(TAG, "application is foreground: " + (resumed > paused));
        super.onPause();
    }

    @Override
    public void onStart() {
        started++;
        super.onStart();
    }

    @Override
    public void onStop() {
        stopped++;
        super.onStop();
    }

    // Activityの状態を取得
    public static boolean isApplicationVisible() {
        return started > stopped;
    }
    /**
     * Notice uses this to choose between an in-app dialog or toast and a system notification.
     */
    public static boolean isApplicationForeground() {
        return resumed > paused;
    }

    /**
     * キャロットの計測
     * @param pid
     */
    public void measure(String pid){

        CARController.appkey = CARewardSDKClass.m_appkey;
        CARController.cid = CARewardSDKClass.m_cid;
        CARController.pid = pid;
        CARController.mcwait = CARewardSDKClass.m_mcwait;
        CARController.nor = CARewardSDKClass.m_nor;
        CARController.cpi = CARewardSDKClass.m_cpi;


        String logText = "";

        logText += CARewardSDKClass.m_appkey + ",";
        logText += CARewardSDKClass.m_cid + ",";
        logText += pid + ",";
        logText += CARewardSDKClass.m_mcwait + ",";
        logText += CARewardSDKClass.m_nor + ",";
        logText += CARewardSDKClass.m_cpi + ",";

        Log.d(TAG, "UnityAndroidActivityClass measure:" + logText);

        CARController.notifyAppLaunch(getApplicationContext(), getIntent());
    }

    //キーボードの表示状態確認
    public static boolean isOpenKeyboard(){
        return keyboardState;
    }
    //キーボードの表示状態変更
    public static void setKeyboardState(boolean flg){
        keyboardState = flg;

        Log.d(TAG, "UnityAndroidActivityClass setKeyboardState:" + keyboardState);
    }
}
