// Stand-in for Firebase JobDispatcher (not served): the driver only carries the context the jobs run in.
package com.firebase.jobdispatcher;

import android.content.Context;

public class GooglePlayDriver {
    final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }
}
