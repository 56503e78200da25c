/*
 * Shows one notice in a form that depends on whether the app is in front. When
 * UnityAndroidActivityClass reports it in the foreground, the message opens CallDialogActivity, or
 * appears as a toast when Util.checkKeyboardShow reports the keyboard open. Otherwise it posts a
 * system notification that opens the given activity when tapped. LocalNoticeJobService and
 * LocalNoticeService both call show with the values unpacked from their extras.
 */
package jp.co.dravalor.lib;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

public class Notice {

    public static final String TAG = "Notice";

    @SuppressWarnings("deprecation")
    public<T>void show(final Context context, CharSequence title, final CharSequence message, int iconID, Class<T> activity, int tagID, CharSequence soundSetting) {

        Log.d(TAG, "check foreground");

        // The foreground path uses only the title and message. The icon, activity, tag and sound
        // apply only to the system notification.
        if (UnityAndroidActivityClass.isApplicationForeground())//表示中
        {
            //キーボードが表示されていたらDialogは出さない
            boolean keyState = Util.checkKeyboardShow(context);
            if(!keyState) {

                Log.d(TAG, "Dialog Intent Create");

                Intent intent = new Intent(context, CallDialogActivity.class);
                intent.putExtra(CallDialogActivity.TITLE_KEY, title);
                intent.putExtra(CallDialogActivity.CONTENTS_KEY, message);
                // FLAG_ACTIVITY_NEW_TASK is required here because context may be a service or
                // application context rather than an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(intent);

                Log.d(TAG, "CallDialogActivity Started");
            }
            else{

                Log.d(TAG, "Toast");

                // UIスレッド以外からのメッセージを表示したい場合は、ハンドラが必要
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast.show();

                        Log.d(TAG, "Toast Show");
                    }
                });
            }
        }
        else //非表示中
        {

            Notification notification;

            Intent intent = new Intent(context, activity);
            // tagID is both this request code and the id passed to notify. A later notice with the
            // same tag therefore reuses this pending intent and replaces the shown notification
            // instead of adding a second one.
            PendingIntent pIntent = PendingIntent.getActivity(context, tagID, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // The channel id comes from the string resource named by DEFAULT_NOTICE_CHANNEL_ID.
            // UnityAndroidActivityClass creates a channel with that id on Android 8 and later.
            String NOTICE_CHANNEL_ID = context.getString(context.getResources().getIdentifier(LocalNoticeManager.DEFAULT_NOTICE_CHANNEL_ID,"string",context.getPackageName()));

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, NOTICE_CHANNEL_ID)

                    .setContentTitle(title) // 1行目
                    .setContentText(message) // 2行目
                    .setTicker(message) // 通知バーに表示
                    .setSmallIcon(iconID) // アイコン
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), iconID))
                    .setAutoCancel(true) // タップされたら自動的に通知消す
                    .setContentIntent(pIntent)

                    .setPriority(NotificationCompat.PRIORITY_MAX);

            // A null or empty soundSetting leaves sound and vibration unset. "default" uses the
            // system default sound. Any other value, for example "bell", still uses the default
            // notification ringtone URI, so the text only chooses between these two paths. In both
            // cases the device vibrates once for 500 ms with no delay first.
            if (soundSetting != null && soundSetting.toString() != null && !soundSetting.toString().equals("")) {
                if (soundSetting.toString().equals("default")) {
                    notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
                    Log.d(TAG, "SoundSetting:defaultSound");
                } else {
                    Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    notificationBuilder.setSound(soundUri);
                    Log.d(TAG, "SoundSetting:notificationSound");
                }
                notificationBuilder.setVibrate(new long[]{0, 500});
            }

            notification = notificationBuilder.build();


            Log.d(TAG, "NotificationManager notify");

            NotificationManager notiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notiManager.notify(tagID, notification); // 通知
        }
    }
}
