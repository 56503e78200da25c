// Stand-in for Firebase JobDispatcher (not served): turns the dispatcher's Intent into JobParameters and runs the job.
package com.firebase.jobdispatcher;

import android.content.Intent;

public abstract class SimpleJobService extends JobService {
    static final String EXTRA_TAG = "com.firebase.jobdispatcher.TAG";
    static final String EXTRA_EXTRAS = "com.firebase.jobdispatcher.EXTRAS";

    public abstract int onRunJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            onRunJob(new JobParameters(intent.getBundleExtra(EXTRA_EXTRAS)));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
