/*
 * Builds one local notification as a broadcast intent with action LocalNoticeService.LOCAL_NOTICE,
 * its content in extras and the package name as a category, and schedules, repeats, removes or
 * checks it through IntentAlarm. PendingIntent matching ignores extras, so the tag used as the
 * request code is what tells one notice from another.
 */
package jp.co.dravalor.lib;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class LocalNoticeIntent extends Intent {

    /*
     * Constructor
     */
    public LocalNoticeIntent(int tag, CharSequence title, CharSequence text
    		, int icon, String activityName
    		, String packageName, String soundName) {
    	super(LocalNoticeService.LOCAL_NOTICE);
        Log.d("LocalNoticeIntent", "LOCAL_NOTICE ok");
        // isScheduled looks up by this extra rather than by its tag_id argument, so this tag must
        // equal the tag_id later passed to send or remove for the lookup to find the alarm.
        this.putExtra(LocalNoticeService.TAG_ID, tag);

        this.putExtra(LocalNoticeService.NOTICE_TITLE, title);
        Log.d("LocalNoticeIntent", "NOTICE_TITLE ok");
        this.putExtra(LocalNoticeService.NOTICE_TEXT, text);
        Log.d("LocalNoticeIntent", "NOTICE_TEXT ok");
        this.putExtra(LocalNoticeService.ICON_ID, icon);
        Log.d("LocalNoticeIntent", "ICON_ID ok");
        this.putExtra(LocalNoticeService.ACTIVITY_NAME, activityName);
        Log.d("LocalNoticeIntent", "ACTIVITY_NAME ok");
        this.putExtra(LocalNoticeService.SOUND_NAME, soundName);
        Log.d("LocalNoticeIntent", "SOUND_NAME ok");
        // The category counts in intent matching, so notices built with different package names
        // never share a PendingIntent.
        this.addCategory(packageName);
    }

    /*
     * メソッド
     */
    
    /**
     * ローカル通知を登録
     */
    public void send(Context context, long setTime, int tag_id)
    {
        // 登録
        IntentAlarm ia = new IntentAlarm();
        // This intent itself is scheduled, so the broadcast carries every extra set in the
        // constructor.
        ia.setBroadcast(context, this, setTime, tag_id);
    }
    
    /**
     * ローカル通知を繰り返し登録
     */
    public void sendRepeat(Context context, long firstTime, long repeatTime, int tag_id)
    {
        // 登録
        IntentAlarm ia = new IntentAlarm();
        ia.setRepeatBroadcast(context, this, firstTime, repeatTime, tag_id);
    }
    
    /**
     * ローカル通知を削除
     */
    public void remove(Context context, int tag_id)
    {
        // 削除
        IntentAlarm ia = new IntentAlarm();
        ia.cancelBroadcast(context, this, tag_id);
    }
    
    /**
     * ローカル通知が既に登録されているかを取得する
     */
    public boolean isScheduled(Context context, int tag_id)
    {
        IntentAlarm ia = new IntentAlarm();
        return ia.isSetBroadcast(context, this, tag_id);
    }
}
