/*
 * Android service that, while running, listens for GCM push messages addressed to this app's
 * package. Static helpers start and stop it; onCreate registers the receiver and onDestroy removes
 * it. For each message the receiver reads a numeric id, may schedule a local notification through
 * showNotice, and then rebroadcasts the message extras under PUSH_NOTICE to this app only.
 */
package jp.co.dravalor.lib;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

/**
 * プッシュ通知サービス
 */
public class GcmService extends Service{
 
	public static final String TAG =  "GCM(プッシュ通知)サービス";
    
    /**
     * Action of the rebroadcast sent after each push; receivers in the app must match this action
     * and the package-name category.
     */
    public static final String PUSH_NOTICE = "jp.co.dravalor.lib.GcmService.PUSH_NOTICE";
    public static final String PACKAGE_NAME = "jp.co.dravalor.lib.GcmService.PACKAGE_NAME";

    public static final String RECEIVER_INTENT_FILTER = "com.google.android.c2dm.intent.RECEIVE";
    public static final String RECEIVER_PERMISSION = "com.google.android.c2dm.permission.SEND";
 
    /**
     * Created in onCreate and unregistered in onDestroy, so the same instance must reach both
     * calls.
     */
    public WakefulBroadcastReceiver receiver;
    
    public GcmService(){
        Log.d(TAG, "constract GcmService");
    }
    
    //サービス開始
    public static void launchService(Context context) {
    	Log.d(TAG, "launchService");
        Intent intent = new Intent(context, GcmService.class);
        // Starting a running service does not build a new instance, so onCreate and the receiver
        // registration happen only once per instance.
        context.startService(intent);
    }
    
    //サービス終了
    public static void closeService(Context context) {
    	Log.d(TAG, "closeService");
        Intent intent = new Intent(context, GcmService.class);
        context.stopService(intent);        
    }

    @Override
    public void onCreate() {
    	Log.d(TAG, "onCreate GcmService");
        super.onCreate();
        IntentFilter iFilter = new IntentFilter(RECEIVER_INTENT_FILTER);
        // The package-name category narrows the filter to RECEIVE intents that carry this app's
        // package as a category.
        iFilter.addCategory(getPackageName());
        //プッシュ通知を受信するブロードキャストレシーバ
        receiver = new WakefulBroadcastReceiver(){
 
            @Override
            public void onReceive(Context context, Intent intent) {
            	Log.d(TAG, "プッシュ通知受信しました");
                Bundle extras = intent.getExtras();
                Log.d(TAG, "notification_id:" + extras.getCharSequence("notification_id"));
                String noticeIdStr = (String)extras.getCharSequence("notification_id");
                Log.d(TAG, "noticeIdStr:" + noticeIdStr);
                // The id defaults to 0 when the key is missing or empty; "42" gives 42, and
                // non-numeric text makes parseInt throw, which is not caught here.
                int tagId = 0;
                if(noticeIdStr != null && noticeIdStr.length() > 0)
                	tagId = Integer.parseInt(noticeIdStr);
                Log.d(TAG, "tagId:" + tagId);
                
                // ローカル通知を表示する
                if (Boolean.parseBoolean(extras.getString("notification"))){
                	Log.d(TAG, "showNotice");
                	// ソフトキーボード対策
                	checkKeyboardShow(context);
                	try {
						showNotice(extras, context, tagId);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
                }
                // 受信内容をアプリ側に送信するブロードキャスト用インテント
                Intent pushIntent = new Intent(PUSH_NOTICE);
                pushIntent.addCategory(getPackageName());
                // setPackage keeps the broadcast inside this app's own components.
                pushIntent.setPackage(getPackageName());
                pushIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                pushIntent.putExtras(extras);
                Log.d(TAG, "プッシュ通知ブロードキャスト");
                sendBroadcast(pushIntent);
                Log.d("Unity", "onReceive 終わり");
            }
        };
         
        // 指定条件(受信させたい受信メッセージ)の時のみレシーバを起動するよう設定
        this.registerReceiver(receiver, iFilter, RECEIVER_PERMISSION, null);
    }
 
    @Override
    public IBinder onBind(Intent intent) {
    	Log.d(TAG, "onBind");
        // Binding is not supported; callers use launchService instead.
        return null;
    }
 
    @Override
    public void onDestroy() {
    	Log.d(TAG, "onDestroy");
        // Must undo the registration made in onCreate, or the receiver leaks with the service.
        this.unregisterReceiver(receiver);
        super.onDestroy();
    }
 
    /**
     * パッケージに登録された最初のアクティビティのクラス名を取得します。
     * @param context Context
     * @return 　クラス名
     * @throws PackageManager.NameNotFoundException
     */
    public String getActivityName(Context context) throws PackageManager.NameNotFoundException {
        PackageManager pManager = context.getPackageManager();
        PackageInfo pInfo = pManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        return pInfo.activities[0].name;
    }    
    
    /**
	 * アプリケーション名を取得します。
	 * @param context Context
	 * @return アプリケーション名
	 * @throws PackageManager.NameNotFoundException
	 */
	private String getApplicationTitleName(final Context context) throws PackageManager.NameNotFoundException {
        final PackageManager pManager = context.getPackageManager();
        final ApplicationInfo appInfo = pManager.getApplicationInfo(context.getPackageName(), 0);
        return (String) pManager.getApplicationLabel(appInfo);
	}
 
    /**
     * 通知をするメソッド
     * @param b メッセージのBundle
     * @param c Context
     */
    public void showNotice(Bundle b, Context c, int notification_id) throws PackageManager.NameNotFoundException{
        Log.d(TAG, "show notice");

        String pkgName = c.getPackageName();
        Log.d(TAG, "packageName:" + pkgName);
        String clsName = getActivityName(c);
        String title = getApplicationTitleName(c);
        // getIdentifier returns 0 when no drawable named app_icon exists in the package.
        int iconId = c.getResources().getIdentifier("app_icon", "drawable", pkgName);
        Log.d(TAG, "iconId:" + iconId);
       
        Log.d(TAG, "message:" + b.getCharSequence("message"));
        Log.d(TAG, "notification_id:" + b.getCharSequence("notification_id"));

        // Stays empty unless the message carries a soundname value.
        String sound_name = "";
        if(b.getCharSequence("soundname") != null
        		&& b.getCharSequence("soundname").toString() != ""){
        	sound_name = b.getCharSequence("soundname").toString();
        	Log.d(TAG, "soundname:" + b.getCharSequence("soundname"));
        }
        
        LocalNoticeIntent intent = new LocalNoticeIntent(notification_id, title, b.getCharSequence("message"),
        		iconId, clsName, pkgName, sound_name);
        Log.d(TAG, "LocalNoticeIntent ok");

        // The id passed to send is the one parsed in onReceive, so every message without an id
        // shares id 0.
        intent.send(this.getBaseContext(), Util.getAfterTime(1500), notification_id);
        Log.d(TAG, "intent.send ok");
    }
 
    /**
     * ログをプリントするメソッド（デバッグ用）
     * @param b
     */
    public void printLog(Bundle b){
        for(String key : b.keySet()){
        	// getString yields null for values that are not strings, so those keys print as null.
        	Log.d(TAG, key + " : " + b.getString(key));
        }
    }
    
    // ソフトキーボード対策
    public void checkKeyboardShow(final Context context) {
		// A keyboard in use makes Unity's AppManager cancel it.
		if (Util.checkKeyboardShow(context)) {
			// Calls method setCancelKeyBoard on the Unity object named AppManager with an empty
			// argument.
			UnityPlayer.UnitySendMessage("AppManager", "setCancelKeyBoard", "");
		}
	}
}
