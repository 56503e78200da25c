// Stand-in for the AppsFlyer SDK's install-referrer receiver: logs the referrer it got.
package com.appsflyer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SingleInstallBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("InstallReferrer", "com.appsflyer.SingleInstallBroadcastReceiver " + intent.getStringExtra("referrer"));
    }
}
