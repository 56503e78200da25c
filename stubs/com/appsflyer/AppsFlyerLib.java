// Stand-in for the AppsFlyer SDK: logs the deep-link data it would send.
package com.appsflyer;

import android.app.Activity;
import android.util.Log;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void sendDeepLinkData(Activity activity) {
        Log.d("AppsFlyerLib", "sendDeepLinkData " + activity.getIntent().getData());
    }
}
