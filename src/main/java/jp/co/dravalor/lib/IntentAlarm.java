/*
 * Schedules, cancels and looks up AlarmManager alarms that fire a PendingIntent for an activity or
 * a broadcast. Each public method wraps the given intent in a PendingIntent keyed by the intent
 * and a request code (tagId), then passes it to one of three private helpers that call
 * AlarmManager. The class holds no state, so callers can create a new instance for each call.
 */
package jp.co.dravalor.lib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/*
 * IntentAlarm
 */
public class IntentAlarm{

	/*
	 * PendingIntentをセットする
	 */
    // PendingIntentを作成してAlerManagerにセットする
	public void setActivity(Context context, Intent intent, long setTime, int tagId){
        // FLAG_CANCEL_CURRENT drops any existing PendingIntent with the same request code and
        // matching intent, so the new one carries the latest extras; setTime is wall-clock
        // milliseconds since the epoch, because setAlarm uses RTC_WAKEUP.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, tagId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        setAlarm(context, setTime, pendingIntent);
        Log.i("setAlarm", "Set activity at " + setTime + " by " + context.getClass().getSimpleName());
    }

    // PendingIntentを作成してAlerManagerにセットする
    public void setBroadcast(Context context, Intent intent, long setTime, int tagId)
    {
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, tagId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        setAlarm(context, setTime, pendingIntent);
        Log.i("setAlarm", "Set broadcast at " + setTime + "msec by " + context.getClass().getSimpleName());
    }

    // PendingIntentを作成してAlerManagerにセットする（繰り返し）
    public void setRepeatActivity(Context context, Intent intent, long firstTime, long repeatTime, int tagId)
    {
        // repeatTime is the interval in milliseconds between firings after firstTime; 86400000
        // gives one firing a day.
        PendingIntent pendIntent = PendingIntent.getActivity(context, tagId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        setRepeatAlarm(context, firstTime, repeatTime, pendIntent);
        Log.i("setRepeatAlarm", "Set activity at " + firstTime + "repeat" + repeatTime + " by " + context.getClass().getSimpleName());
    }

    // PendingIntentを作成してAlerManagerにセットする（繰り返し）
    public void setRepeatBroadcast(Context context, Intent intent, long firstTime, long repeatTime, int tagId)
    {
        PendingIntent pendIntent = PendingIntent.getBroadcast(context, tagId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        setRepeatAlarm(context, firstTime, repeatTime, pendIntent);
        Log.i("setRepeatAlarm", "Set broadcast at " + firstTime + "repeat" + repeatTime + " by " + context.getClass().getSimpleName());
    }

    /*
     * PendingIntentを削除する
     */
    public void cancelActivity(Context context, Intent intent, int tagId)
    {
        // AlarmManager.cancel matches alarms by request code and by intent action, data, type,
        // component and categories, not by extras, so a newly built intent with the same tag finds
        // the scheduled alarm.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, tagId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        cancelAlarm(context, pendingIntent);
        Log.i("cancelAlarm", "Cancel activity by " + context.getClass().getSimpleName());
    }

    public void cancelBroadcast(Context context, Intent intent, int tagId)
    {
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, tagId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        cancelAlarm(context, pendingIntent);
        // Cancelling the PendingIntent itself means a later isSetBroadcast for this intent returns
        // false.
        pendingIntent.cancel();
        Log.i("cancelAlarm", "Cancel broadcast tag " + tagId);
    }

    /**
     * インテントが既にバインドされているかどうかを取得する
     */
    public boolean isSetBroadcast(Context context, Intent parent, int tag_id)
    {
    	Log.i("isSetBroadcast", "tag id " + parent.getExtras().getInt(LocalNoticeService.TAG_ID));
        // FLAG_NO_CREATE returns null instead of creating a PendingIntent when no matching one
        // exists; the request code comes from the intent's LocalNoticeService.TAG_ID extra.
        PendingIntent pendIntent = PendingIntent.getBroadcast(
                context,
                parent.getExtras().getInt(LocalNoticeService.TAG_ID),
                parent,
                PendingIntent.FLAG_NO_CREATE);
        return pendIntent != null;
    }

    /*
     * PendingIntentをセットまたは削除する
     */
    // ワンタイムの通知を登録する
    private void setAlarm(Context context, long setTime, PendingIntent pendingIntent){
        // AlerManagerのインスタンス取得
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // 時間になったらPendingIntentが実行されるように設定する。
        am.set(AlarmManager.RTC_WAKEUP, setTime, pendingIntent);
    }
    // 繰り返しの通知を登録する
    private void setRepeatAlarm(Context context, long setTime, long repeatTime, PendingIntent pendingIntent){
        // AlerManagerのインスタンス取得
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // 時間になったらPendingIntentが実行されるように設定する。
        am.setRepeating(AlarmManager.RTC_WAKEUP, setTime, repeatTime, pendingIntent);
    }
    // 通知を削除する
    private void cancelAlarm(Context context, PendingIntent pendingIntent)
    {
        // AlerManagerのインスタンス取得
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pendingIntent);
    }
}
