// Stand-in for Firebase JobDispatcher (not served): schedules each job on the main looper and runs it
// by starting its JobService with the tag and extras; a recurring job is set again after each run.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class FirebaseJobDispatcher {
    public static final int SCHEDULE_RESULT_SUCCESS = 0;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Runnable> pending = new HashMap<String, Runnable>();

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        context = driver.context;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public int schedule(final Job job) {
        if (pending.containsKey(job.tag)) {
            if (!job.replaceCurrent) {
                return SCHEDULE_RESULT_SUCCESS;
            }
            cancel(job.tag);
        }
        Runnable run = new Runnable() {
            @Override
            public void run() {
                pending.remove(job.tag);
                Intent intent = new Intent(context, job.service);
                intent.putExtra(SimpleJobService.EXTRA_TAG, job.tag);
                intent.putExtra(SimpleJobService.EXTRA_EXTRAS, job.extras);
                context.startService(intent);
                if (job.recurring) {
                    schedule(job);
                }
            }
        };
        pending.put(job.tag, run);
        // Only windowStart is used, so a job runs as soon as its window opens; the real dispatcher
        // may run it up to windowEnd.
        handler.postDelayed(run, job.trigger.windowStart * 1000L);
        return SCHEDULE_RESULT_SUCCESS;
    }

    public int cancel(String tag) {
        Runnable run = pending.remove(tag);
        if (run != null) {
            handler.removeCallbacks(run);
        }
        return 0;
    }
}
