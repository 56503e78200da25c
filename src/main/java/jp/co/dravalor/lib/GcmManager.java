/*
 * Obtains a GCM registration ID and hands it to Unity by sending setDeviceToken to the AppManager
 * object. initialize first checks Google Play services; if they are unavailable it shows either
 * the library's error dialog or, failing that, a custom dialog built by setDialog and
 * getErrorText, and stops. Otherwise it reads a cached ID from SharedPreferences, accepted only
 * when it was stored under the current versionCode, and if none is usable it registers in a
 * background task that caches the new ID with that version. The two-argument constructor must be
 * used, since the no-argument one leaves activity and context null.
 */
package jp.co.dravalor.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;

public class GcmManager {

	private final static String TAG = "GcmRegistrationMnager";

	private Activity activity;

	private Context context;

	private String projectId;

	/**
	 * These constants are used as SharedPreferences key names in getRegistrationId and
	 * storeRegistrationId, not as stored values.
	 */
	private static final String PROPERTY_APP_VERSION = "0";
	/**
	 * Request code handed to getErrorDialog for the resolution screen it may start for a result.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	public static final String PROPERTY_REG_ID = "";
	
	public GcmManager(){
		Log.d("Unity", "constract");
	}	
	
	public GcmManager(Activity act, String projectNum) {
		this.activity = act;
		// The application context is kept for package and Play services lookups, while the
		// activity is kept for dialogs and preferences.
		this.context = act.getApplicationContext();
		this.projectId = projectNum;

		final int os_version = android.os.Build.VERSION.SDK_INT;
		Log.d("Unity", "os_version:" + os_version);
	}

	public void initialize() {
		Log.d("Unity", "GcmManager initialize");
		// When this returns false nothing more happens, so no token reaches Unity on that run.
		if (checkPlayServices()) {
			// regId取得
			String regid = getRegistrationId();
			Log.d("Unity", "regid:" + regid);
			Log.d("Unity", "PROPERTY_REG_ID:");
			// An empty result means no cached ID or one from an older app version, so a fresh
			// registration is started.
			if (regid.isEmpty()) {
				registerInBackground();
			} else {
				Log.i(TAG, "No valid Google Play Services APK found.");
				UnityPlayer.UnitySendMessage("AppManager", "setDeviceToken", regid);
			}
		}
	}

	/**
	 * GooglePlayServices確認
	 * 
	 * @return boolean true:Services正常呼び出し可能 false:Services呼び出し不可
	 */
	public boolean checkPlayServices() {
		// final so the Runnable below can capture it.
		// resultCodeの確認
		final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		Log.d("Unity", "resultCode:" + resultCode);
		Log.d("Unity", "ConnectionResult.SUCCESS:0");
		if (resultCode != ConnectionResult.SUCCESS) {
			// ユーザーが解決可能なエラーならエラーダイアログを表示
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				Log.d("Unity", "GooglePlayServicesUtil");
				Log.d("Unity", "isUserRecoverableError");
				// The dialog is posted to the UI thread so this method can be called from another
				// thread; it returns false at once without waiting for the dialog.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Dialog dDialog = null;

						// If getErrorDialog throws NotFoundException or returns null, setDialog
						// shows the custom dialog instead.
						try {
							dDialog = GooglePlayServicesUtil.getErrorDialog(
									resultCode, activity,
									PLAY_SERVICES_RESOLUTION_REQUEST);
						} catch (Resources.NotFoundException e) {
							dDialog = null;
							Log.d("Unity", "getErrorDialog error");
						}

						if (dDialog != null) {
							dDialog.show();
						} else {
							setDialog(resultCode, -1);
						}
					}
				});
				Log.d("Unity", "getErrorDialog");
			} else {
				Log.i(TAG, "This device is not supported.");
			}
			// Both recoverable and unsupported failures return false; only SUCCESS returns true.
			return false;
		}
		return true;
	}

	/**
	 * GooglePlayServices が起動できないときのエラーダイアログを生成
	 * 
	 * @param resultCode
	 */
	public void setDialog(int resultCode, int os_code) {
		// ダイアログ生成
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				activity);

		// ダイアログ補足設定
		// ダイアログタイトル指定
		alertDialogBuilder.setTitle("GooglePlayServiceエラー");

		// The message is the code-specific text from getErrorText followed by a line warning that
		// some features will not work.
		String txt = getErrorText(resultCode);

		txt += "\n続行した場合、一部機能が使用できません";
		alertDialogBuilder.setMessage(txt);

		// OKボタン表示
		alertDialogBuilder.setPositiveButton("続行",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// ボタンクリック時の処理
						dialog.dismiss();
					}
				});

		// NGボタン表示
		alertDialogBuilder.setNegativeButton("終了",
				new DialogInterface.OnClickListener() {

					// The negative button finishes the Activity passed to the constructor, not
					// only the dialog.
					public void onClick(DialogInterface dialog, int which) {
						// ボタンクリック時の処理
						activity.finish();
					}
				});

		// ボタン以外の領域も設定
		alertDialogBuilder.setCancelable(true);

		// AlertDialog作成＆表示
		AlertDialog alertDialog = alertDialogBuilder.create();
		// Builds and shows the dialog directly, so callers must already be on the UI thread, as
		// the Runnable in checkPlayServices is.
		alertDialog.show();
	}

	/**
	 * エラーコードから、エラー内容を取得
	 * 
	 * @param rescode
	 * @return
	 */
	public String getErrorText(int rescode) {
		String txt;
		String service = "Google Play Service";
		String startStr = service + "を開始することができません。";
		// Each known ConnectionResult code gets its own message, and most cases append startStr.
		// For example, SERVICE_DISABLED gives the disabled notice plus startStr, then a line
		// asking to change the settings. Unknown codes fall to the default text.
		switch (rescode) {
		case ConnectionResult.SERVICE_MISSING:
			// GooglePlayServiceが存在しない
			txt = service + "は存在しないため、" + startStr;
			txt += "\n" + service + "をインストールしてください。";
			break;

		case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
			// GooglePlayServiceのバージョンが古いため、更新
			txt = service + "のアップデートを行ってください。";
			break;

		case ConnectionResult.SERVICE_DISABLED:
			// GooglePlayServiceが無効になっている
			txt = service + "が無効になっているため、" + startStr;
			txt += "\n" + service + "の設定を変更してください。";
			break;

		case ConnectionResult.SIGN_IN_REQUIRED:
			// 起動中、署名エラーが発生した
			txt = "署名エラーが発生したため、" + startStr;
			txt += "\n" + service + "の設定を変更してください。";
			break;

		case ConnectionResult.INVALID_ACCOUNT:
			// 使用しているアカウントが無効
			txt = "使用しているアカウントは無効なため、" + startStr;
			txt += "\n設定を変更してください。";
			break;

		case ConnectionResult.RESOLUTION_REQUIRED:
			// 接続中にエラーが発生して、完了しなかった
			txt = "接続が完了しなかったため、" + startStr;
			break;

		case ConnectionResult.NETWORK_ERROR:
			// ネットワークエラーが発生した
			txt = "ネットワークエラーが発生したため、" + startStr;
			break;

		case ConnectionResult.INTERNAL_ERROR:
			// 内部エラーが発生した
			txt = "内部エラーが発生したため、" + startStr;
			break;

		case ConnectionResult.SERVICE_INVALID:
			// インストールされている GooglePlayServiceが不正
			txt = "インストールされている" + service + "が無効なため、" + startStr;
			txt += "\n" + service + "をインストールしてください。";
			break;

		case ConnectionResult.DEVELOPER_ERROR:
			// アプリケーションが間違って設定されているため
			txt = "アプリケーションが間違って設定されているため、" + startStr;
			break;

		case ConnectionResult.LICENSE_CHECK_FAILED:
			// ライセンスでエラーが発生したため
			txt = "ライセンスでエラーが発生したため、" + startStr;
			break;

		case ConnectionResult.CANCELED:
			// キャンセルされたため
			txt = service + "をキャンセルしました。";
			break;

		case ConnectionResult.TIMEOUT:
			// 接続がタイムアウトしたため
			txt = "接続がタイムアウトしました。";
			break;

		case ConnectionResult.INTERRUPTED:
			// 接続中に割り込みが発生したため
			txt = "接続中に割り込みが発生したため、" + startStr;
			break;

		case ConnectionResult.API_UNAVAILABLE:
			// このAPIではGooglePlayServiceを利用することはできないため
			txt = "このAPIでは" + service + "を利用することはできないため、" + startStr;
			break;

		default:
			// その他エラー
			txt = service + "に予期せぬエラーが発生したため、" + startStr;
		}

		return txt;
	}

	/**
	 * RegistrationIdの取得
	 * 
	 * @return String
	 */
	public String getRegistrationId() {
		final SharedPreferences prefs = getGCMPreferences();
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		Log.d("Unity", "registrationId:" + registrationId);

		if (registrationId.isEmpty()) {
			Log.i(TAG, "Registration not found.");
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
				Integer.MIN_VALUE);
		// A missing version entry reads as Integer.MIN_VALUE, which never matches a real
		// versionCode, so an ID stored without a version is treated as stale. For example, stored
		// 12 against current 13 returns "".
		int currentVersion = getAppVersion();
		if (registeredVersion != currentVersion) {
			Log.i(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * gcm regIdの取得
	 */
	public void registerInBackground() {
		// The GoogleCloudMessaging instance is fetched on the calling thread and captured by the
		// task below.
		final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
		Log.d("Unity", "registerInBackground");

		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					// register blocks on the network, which is why it runs in doInBackground. On
					// IOException nothing is stored or sent, so the next initialize call tries
					// again.
					String regid = gcm.register(new String[] { projectId });
					msg = "Device registered, registration ID=" + regid;

					sendRegistrationIdToBackend();

					/*
					 * Persist the regID - no need to register again.
					 */
					storeRegistrationId(regid);
					Log.d("Unity", "regid:" + regid);
					UnityPlayer.UnitySendMessage("AppManager",
							"setDeviceToken", regid);
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				// onPostExecute runs on the UI thread and only logs the success or error text
				// built in the background.
				Log.i(TAG, msg);
			}
		}.execute(null, null, null);
	}

	/**
	 * The preferences file is named after the activity's simple class name, so passing a different
	 * Activity reads a different file and finds no cached ID.
	 */
	private SharedPreferences getGCMPreferences() {
		return activity.getSharedPreferences(activity.getClass()
				.getSimpleName(), Context.MODE_PRIVATE);
	}

	/**
	 * RegistrationIdの保存
	 * 
	 * @param regId
	 *            RegistrationId
	 */
	private void storeRegistrationId(String regId) {
		final SharedPreferences prefs = getGCMPreferences();
		int appVersion = getAppVersion();
		Log.i(TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		// RegistrationIdとアプリのversionCodeをSharedPreferencesに保存
		editor.remove(PROPERTY_REG_ID);
		editor.remove(PROPERTY_APP_VERSION);
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		// commit() writes synchronously; here it runs inside doInBackground, off the UI thread.
		editor.commit();
	}

	/**
	 * アプリのversionCodeを取得
	 * 
	 * @return int versionCode
	 */
	private int getAppVersion() {
		// versionCode is the value stored beside the ID and compared in getRegistrationId; a
		// lookup failure becomes a RuntimeException.
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * サーバーにRegistrationIdを送信（未実装）
	 */
	private void sendRegistrationIdToBackend() {
		return;
	}
}
