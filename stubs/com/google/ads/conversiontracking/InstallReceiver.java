// Stand-in for the Google conversion tracking SDK's install-referrer receiver: logs the referrer it got.
package com.google.ads.conversiontracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class InstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("InstallReferrer", "com.google.ads.conversiontracking.InstallReceiver " + intent.getStringExtra("referrer"));
    }
}
