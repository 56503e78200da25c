/*
 * Fans every received broadcast out to three SDK install receivers, Tapjoy, Google conversion
 * tracking and AppsFlyer, which the constructor creates once per instance of this receiver. Each
 * forward passes the application context and the same intent, in a fixed order.
 */
package jp.co.dravalor.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ExternInstallReceiver extends BroadcastReceiver {

	private com.tapjoy.InstallReferrerReceiver mTapjoy_InstallReceiver;
	private com.google.ads.conversiontracking.InstallReceiver mConversiontracking_InstallReceiver;
    private com.appsflyer.SingleInstallBroadcastReceiver mappsflyer_InstallReceiver;
	
	//コンストラクタ
	public ExternInstallReceiver(){
		Log.d("Unity", "ExternInstallReceiver start");

		mTapjoy_InstallReceiver = new com.tapjoy.InstallReferrerReceiver();
		mConversiontracking_InstallReceiver = new com.google.ads.conversiontracking.InstallReceiver();
		mappsflyer_InstallReceiver = new com.appsflyer.SingleInstallBroadcastReceiver();
		
		Log.d("Unity", "ExternInstallReceiver end");
	}
	
	// 受け取ったintentを各SDKのレシーバへ転送する
	public void onReceive(Context context, Intent intent) {
			
		Log.d("Unity", "onReceive start");
		
		// The calls run one after another with no catch, so an exception in one receiver stops the
		// later ones from getting the intent.
		mTapjoy_InstallReceiver.onReceive(context.getApplicationContext(), intent);
		
		mConversiontracking_InstallReceiver.onReceive(context.getApplicationContext(), intent);

		mappsflyer_InstallReceiver.onReceive(context.getApplicationContext(), intent);

		Log.d("Unity", "onReceive end");
	}

}
