/*
 * Turns a scheduled job's extras back into a notice. onRunJob reads the title, text, icon,
 * activity class name, tag and sound that LocalNoticeManager.add stored under the key constants
 * below, and passes them to Notice.show. The context comes from LocalNoticeManager.mContext when
 * init has set it, and otherwise from the application context, so the job can still show a notice
 * when the process was started only to run it.
 */
package jp.co.dravalor.lib;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.SimpleJobService;

public class LocalNoticeJobService extends SimpleJobService {
    public final static String TAG = "LocalNoticeJobService";

    public final static String PACKAGE_NAME = "jp.co.dravalor.lib.LocalNoticeJobService.PACKAGE_NAME";

    public final static String LOCAL_NOTICE = "jp.co.dravalor.lib.LocalNoticeJobService.LOCAL_NOTICE";

    //通知識別用Id
    public final static String TAG_ID = "jp.co.dravalor.lib.LocalNoticeJobService.TAG_ID";

    //通知メッセージ
    public final static String NOTICE_TITLE = "jp.co.dravalor.lib.LocalNoticeJobService.NOTICE_TITLE";
    public final static String NOTICE_TEXT = "jp.co.dravalor.lib.LocalNoticeJobService.NOTICE_TEXT";

    //アイコンリソースID
    public final static String ICON_ID = "jp.co.dravalor.lib.LocalNoticeJobService.ICON_ID";

    //通知時に実行するアクティビティ
    public final static String ACTIVITY_NAME = "jp.co.dravalor.lib.LocalNoticeJobService.ACTIVITY_NAME";

    //通知音
    public final static String SOUND_NAME = "jp.co.dravalor.lib.LocalNoticeJobService.SOUND_NAME";

    /**
     * With no extras it returns RESULT_FAIL_RETRY, which asks the dispatcher to run the job again
     * later. Every other path, including an activity name that cannot be loaded, returns
     * RESULT_SUCCESS, so the job is not retried.
     */
    @Override
    public int onRunJob(JobParameters jobParameters) {

        Log.d(TAG, "onRunJob");

        if(jobParameters.getExtras() == null){
            return JobService.RESULT_FAIL_RETRY;
        }
        else {
            Log.d(TAG, "ローカル通知受信しました");

            Bundle extra =  jobParameters.getExtras();

            Log.d(TAG, "TAG_ID:" + extra.getInt(TAG_ID));

            try {
                if(extra != null) {

                    // The two branches differ only in the context handed to Notice.show.
                    if(LocalNoticeManager.mContext == null){
                        Log.d(TAG, "LocalNoticeManager.mContext is null");
                        Context context = getApplicationContext();
                        if(context == null) Log.d(TAG, "get context is null");

                        Notice cNotice = new Notice();
                        // Class.forName resolves the stored activity name, which
                        // LocalNoticeManager.getActivityName took from the manifest. If the class
                        // cannot be loaded, the exception skips the notice entirely.
                        cNotice.show(
                                context,
                                extra.getCharSequence(NOTICE_TITLE),
                                extra.getCharSequence(NOTICE_TEXT),
                                extra.getInt(ICON_ID),
                                Class.forName(extra.getString(ACTIVITY_NAME)),
                                extra.getInt(TAG_ID),
                                extra.getCharSequence(SOUND_NAME)
                        );

                    }
                    else {
                        Notice cNotice = new Notice();
                        cNotice.show(
                                LocalNoticeManager.mContext,
                                extra.getCharSequence(NOTICE_TITLE),
                                extra.getCharSequence(NOTICE_TEXT),
                                extra.getInt(ICON_ID),
                                Class.forName(extra.getString(ACTIVITY_NAME)),
                                extra.getInt(TAG_ID),
                                extra.getCharSequence(SOUND_NAME)
                        );
                    }

                    Log.d(TAG, "SUCCESS");
                }
            } catch (ClassNotFoundException e) {
                Log.d(TAG, "ClassNotFoundException");
                e.printStackTrace();
            }

            return JobService.RESULT_SUCCESS;
        }
    }
}
