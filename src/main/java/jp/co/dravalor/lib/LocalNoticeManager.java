/*
 * Schedules and cancels local notices through Firebase JobDispatcher. init must run first: it
 * stores the context, the first manifest activity and the package name in static fields and
 * creates the shared dispatcher once. Until init has run, add and remove do nothing because
 * dispatcher is null. add packs a notice into a Bundle and schedules a LocalNoticeJobService job
 * tagged with the notice number, and remove cancels that tag. The same int therefore ties a
 * schedule to its cancellation and to the notification id shown later.
 */
package jp.co.dravalor.lib;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Trigger;

public class LocalNoticeManager {
    public static final String TAG = "LocalNoticeManager";

    public static String mClassName = null;
    public static String mPackageName = null;
    /**
     * LocalNoticeJobService also reads this, and falls back to the application context while it is
     * null.
     */
    public static Context mContext = null;

    public static FirebaseJobDispatcher dispatcher;

    /**
     * These are names of string resources, not values. Notice and UnityAndroidActivityClass look
     * them up with getIdentifier, so the app must define string resources with these names.
     */
    public static final String DEFAULT_NOTICE_CHANNEL_ID = "default_notification_channel_id";
    public static final String DEFAULT_NOTICE_CHANNEL_NAME = "default_notification_channel_name";

    public static void init(Context context) throws PackageManager.NameNotFoundException {
        Log.d(TAG, "init");

        mContext = context;
        mClassName = getActivityName(context);
        mPackageName = context.getPackageName();

        Log.d(TAG, "mClassName:" + mClassName);
        Log.d(TAG, "mPackageName:" + mPackageName);

        // The dispatcher is created only once, so a second init keeps the instance that earlier
        // jobs were scheduled on.
        if(dispatcher == null){
            dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
            Log.d(TAG, "dispatcher create");
        }
    }

    /**
     * trigger and interval are in seconds. Scheduling again with a tag already in use replaces the
     * pending job, because of setReplaceCurrent.
     */
    public static void add(int tag, String title, String text, int trigger, int interval, String soundName){

        Log.d(TAG, "tag:" + tag);
        Log.d(TAG, "title:" + title);
        Log.d(TAG, "text:" + text);
        Log.d(TAG, "trigger:" + trigger);
        Log.d(TAG, "interval:" + interval);
        Log.d(TAG, "soundName:" + soundName);


        if(dispatcher != null) {

            PackageManager packageManager = mContext.getPackageManager();
            ApplicationInfo applicationInfo;
            try {
                //アプリケーションの情報を取得する
                applicationInfo = packageManager.getApplicationInfo(
                        mContext.getPackageName(), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return;
            }
            // アイコンのリソースIDを取り出す
            int iconId = applicationInfo.icon;

            Bundle extras = new Bundle();
            extras.putInt(LocalNoticeJobService.TAG_ID, tag);
            extras.putString(LocalNoticeJobService.NOTICE_TITLE, title);
            extras.putString(LocalNoticeJobService.NOTICE_TEXT, text);
            extras.putInt(LocalNoticeJobService.ICON_ID, iconId);
            extras.putString(LocalNoticeJobService.ACTIVITY_NAME, mClassName);
            extras.putString(LocalNoticeJobService.SOUND_NAME, soundName);

            Job.Builder jobBuilder = dispatcher.newJobBuilder()
                    // the JobService that will be called
                    .setService(LocalNoticeJobService.class)
                    // uniquely identifies the job
                    .setTag(Integer.toString(tag))
                    // values should be primitives
                    .setExtras(extras)
                    // overwrites previous schedulings
                    .setReplaceCurrent(true);

            // A trigger of 0 or 1 fires at once and ignores interval. Otherwise the job runs in a
            // ten-second window: trigger 60 with interval 0 gives a one-shot window from 60 to 70
            // seconds. Trigger 60 with interval 3600 gives a recurring job with a window from 3600
            // to 3610, because the interval replaces the first delay.
            if(trigger > 1) {

                if (interval > 0) {
                    //繰り返し（繰り返しのジョブは間隔ごとに実行される）
                    jobBuilder.setRecurring(true);
                    trigger = interval;
                }

                //遅延実行
                jobBuilder.setTrigger(Trigger.executionWindow(trigger, trigger + 10)) ;

                Log.d(TAG, "setTrigger " + trigger);
            }
            else{
                jobBuilder.setTrigger(Trigger.NOW);
                Log.d(TAG, "Trigger.NOW");
            }

            Job myJob = jobBuilder.build();
            int scheduleResult = dispatcher.schedule(myJob);

            Log.d(TAG, "dispatcher schedule");

            // A failed schedule is only logged; the caller gets no result back.
            if (scheduleResult != FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS) {
                Log.d(TAG, "schedule error.");
            }
        }
    }

    /**
     * Cancels by the same decimal tag string that add used. A call made before init does nothing.
     */
    public static void remove(int tag){
        if(dispatcher != null) {
            dispatcher.cancel(Integer.toString(tag));
            Log.d(TAG, "remove tag" + tag);
        }
    }

    /**
     * Throws NameNotFoundException when the package cannot be found, and init passes that
     * exception on to its caller.
     */
    public static String getActivityName(Context context) throws PackageManager.NameNotFoundException {
        // パッケージ情報を取得
        PackageManager pManager = context.getPackageManager();
        PackageInfo pInfo = pManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        //Androidマニフェスト上の最初に宣言されているActivity名が返される
        return pInfo.activities[0].name;
    }
}
