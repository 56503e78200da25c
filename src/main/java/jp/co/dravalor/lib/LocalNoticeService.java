/*
 * A started service that listens, while it runs, for LOCAL_NOTICE broadcasts that carry the app's
 * package name as a category, and shows each one through Notice.show. launchService and
 * closeService start and stop it by explicit intent, and isAwakeService checks whether it is
 * running. The receiver is registered in onCreate and unregistered in onDestroy, so broadcasts
 * sent before launchService or after closeService do not reach it. Senders must put the extras
 * under this class's key constants, whose strings differ from those in LocalNoticeJobService.
 */
package jp.co.dravalor.lib;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.util.List;

public class LocalNoticeService extends Service {
    public final static String TAG = "LocalNoticeService";

    public final static String PACKAGE_NAME = "jp.co.dravalor.lib.LocalNoticeService.PACKAGE_NAME";

    //アクション名
    public final static String LOCAL_NOTICE = "jp.co.dravalor.lib.LocalNoticeService.LOCAL_NOTICE";

    //通知識別用Id
    public final static String TAG_ID = "jp.co.dravalor.lib.LocalNoticeService.TGA_ID";

    //通知メッセージ
    public final static String NOTICE_TITLE = "jp.co.dravalor.lib.LocalNoticeService.NOTICE_TITLE";
    public final static String NOTICE_TEXT = "jp.co.dravalor.lib.LocalNoticeService.NOTICE_TEXT";

    //アイコンリソースID
    public final static String ICON_ID = "jp.co.dravalor.lib.LocalNoticeService.ICON_ID";

    //通知時に実行するアクティビティ
    public final static String ACTIVITY_NAME = "jp.co.dravalor.lib.LocalNoticeService.ACTIVITY_NAME";

    //通知音
    public final static String SOUND_NAME = "jp.co.dravalor.lib.LocalNoticeService.SOUND_NAME";

    //送信元に求める権限（パッケージ名 + この名前、署名が同じアプリだけが持つ）
    public final static String RECEIVER_PERMISSION = ".permission.LOCAL_NOTICE";

    /**
     * Created in onCreate and kept so that onDestroy can unregister the same instance.
     */
    private BroadcastReceiver receiver;

    //サービス開始
    public static void launchService(Context context){

        Log.d(TAG, "launchService");
        Intent service = new Intent(context, LocalNoticeService.class);
        context.startService(service);
    }

    //サービス終了
    public static void closeService(Context context) {

        Log.d(TAG, "closeService");
        Intent service = new Intent(context, LocalNoticeService.class);
        context.stopService(service);
    }

    //サービス起動確認
    public static boolean isAwakeService(Context context) {
        // A running service matches only when both its class name and its package name equal this
        // app's, so a service with the same name in another app is not counted.
        String serviceName = LocalNoticeService.class.getCanonicalName();
        ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, so the limit cannot leave this one
        // out.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo info : services) {
            if (serviceName.equals(info.service.getClassName())
                    && context.getApplicationInfo().packageName.equals(info.service.getPackageName())) {

                Log.d(TAG, "isAwake true");
                // 起動していた場合
                return true;
            }
        }

        Log.d(TAG, "isAwake false");
        // 止まっていた場合
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it runs only through startService.
        return null;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate LocalNoticeService");

        super.onCreate();

        // Adding the package name as a category means the receiver matches only broadcasts that
        // also add this app's package as a category.
        IntentFilter iFilter = new IntentFilter(LOCAL_NOTICE);
        iFilter.addCategory(getPackageName());

        Log.d(TAG, getPackageName());

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                Log.d(TAG, "ローカル通知受信しました");

                Bundle data = intent.getExtras();

                Log.d(TAG, "TAG_ID:" + data.getInt(TAG_ID));

                try {

                    Notice cNotice = new Notice();
                    // This is the same call LocalNoticeJobService makes, but here the context is
                    // the one the receiver is given.
                    cNotice.show(
                            context,
                            data.getCharSequence(NOTICE_TITLE),
                            data.getCharSequence(NOTICE_TEXT),
                            data.getInt(ICON_ID),
                            Class.forName(data.getString(ACTIVITY_NAME)),
                            data.getInt(TAG_ID),
                            data.getCharSequence(SOUND_NAME)
                    );

                    Log.d(TAG, "成功?");
                } catch (ClassNotFoundException e) {
                    Log.d(TAG, "ClassNotFoundException");
                    e.printStackTrace();
                }
            }
        };

        // The required permission is the package name followed by RECEIVER_PERMISSION, so only
        // senders holding that permission can deliver to this receiver.
        this.registerReceiver(receiver, iFilter, getPackageName() + RECEIVER_PERMISSION, null);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");

        this.unregisterReceiver(receiver);
        super.onDestroy();
    }
}
