// Stand-in for Firebase JobDispatcher (not served): the service a job runs in.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAIL_RETRY = 1;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
