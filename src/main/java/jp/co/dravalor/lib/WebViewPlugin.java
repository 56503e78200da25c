/*
 * Hosts one full-screen WebView for a Unity game, created and driven on the Android UI thread from
 * calls that reach it through UnityPlayer.currentActivity. Init must run first: it builds the
 * view, hidden, inside a static FrameLayout shared by all instances, and most other public methods
 * use mWebView without a null check. LoadURL stores the target URL and session string in fields
 * that the cookie helpers later read to move the bkon_sid cookie between the WebView's
 * CookieManager, an Apache DefaultHttpClient store and Unity. setKeyState turns characters
 * reported by Unity into synthesized key presses on the WebView, trying three lookup helpers in a
 * fixed order.
 */
package jp.co.dravalor.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class WebViewPlugin {
	// Unity
	private UnityPlayer mUnityPlayer;

	// WebView
	public	String 	mUrl 			= "";
	private WebView mWebView;
	/**
	 * Static, so every instance adds its WebView to the same container, which is attached to the
	 * activity only once; Destroy removes just the WebView, so the container stays in place.
	 */
	private static FrameLayout layout = null;
	private ProgressDialog loading;
	/**
	 * Replaced by a new client on each LoadURL, so its cookie store starts empty every time.
	 */
	private DefaultHttpClient mHttpClient;
	/**
	 * Starts empty; LoadURL sets it from Unity, and setCookieSessionId overwrites it with the
	 * page's session pair plus "; path=/".
	 */
	private String mSessionId = "";
	/**
	 * Matched as a substring of each cookie pair, so it finds the session cookie by its name and
	 * the following '='.
	 */
	public String COOKIE_DOMAIN = "bkon_sid=";

	private long	mDownTime;

	public void Init(String gameObject) {
		// The view building below is posted to the UI thread and may run after Init returns, while
		// the layout listener further down is registered at once on the calling thread.
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			@SuppressWarnings("deprecation")
			@Override
			public void run() {

				mWebView = new WebView(activity);
				// CookieSyncManager must exist before httpClient2WebView calls
				// getInstance().sync(), so Init has to run before LoadURL.
				CookieSyncManager.createInstance(activity);
				// Starts hidden; SetVisibility(true) shows it.
				mWebView.setVisibility(View.GONE);
				mWebView.setFocusable(true);
				mWebView.setFocusableInTouchMode(true);
				mWebView.setScrollbarFadingEnabled(false);

				// Only the first Init creates and attaches the container, sized to the whole
				// content area.
				if ( layout == null ){
					layout = new FrameLayout(activity);
					activity.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					layout.setFocusable(true);
					layout.setFocusableInTouchMode(true);

				}
				// Gravity 0 with MATCH_PARENT fills the container; SetMargins later replaces these
				// params to inset the view.
				layout.addView(mWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, 0));

				mWebView.setWebChromeClient(new WebChromeClient() {
					@Override
					public boolean onConsoleMessage(ConsoleMessage cm) {
						// Page console output goes to logcat; returning true marks the message as
						// handled.
						Log.d("Webview", cm.message());
						return true;
					}
				});

				// For all links and redirects
				mWebView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// Links to the studio host stay in the WebView; any other URL goes to an
						// external app through ACTION_VIEW, and when no app handles it the error
						// is only printed while the in-view load is still cancelled by returning
						// true.
						if( isStudioUrl(url) ){
							return false;
						}
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						try {
							view.getContext().startActivity(intent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
						return true;
					}
				});

		        WebSettings webSettings = mWebView.getSettings();

				webSettings.setSupportZoom(false);
		        webSettings.setJavaScriptEnabled(true);
				webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
				// LOAD_NO_CACHE makes every page load go to the network.
				webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

				// Web databases and DOM storage are kept in the app's private "databases"
				// directory.
				String dbDirPath = mWebView.getContext().getDir("databases", Context.MODE_PRIVATE).getPath();
				webSettings.setDatabaseEnabled(true);
				webSettings.setDomStorageEnabled(true);
				webSettings.setDatabasePath(dbDirPath);
			}
		});

		final View activityRootView = activity.getWindow().getDecorView().getRootView();
		// On each layout pass this measures how much of the root view's height the visible frame
		// leaves uncovered, a gap larger than a third of the screen height being the test for an
		// open soft keyboard.
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Get scene bounds
				Rect rect = new Rect();
				activityRootView.getWindowVisibleDisplayFrame(rect);

				// Get screen height
				Display display = activity.getWindowManager().getDefaultDisplay();
				int screenHeight = 0;
				// Display.getHeight is used below API 13 because getSize only exists from API 13.
				if (Build.VERSION.SDK_INT < 13) { screenHeight = display.getHeight(); } // Use deprecated methods for <API13
				else {
					Point size = new Point();
					display.getSize(size);
					screenHeight = size.y;
				}

				// Check if keyboard-open
				int heightDiff = activityRootView.getRootView().getHeight() - (rect.bottom - rect.top);
				// For example, a 1920-pixel root with a visible frame of 1000 gives a difference
				// of 920, above 1920/3 = 640.
				if (heightDiff > (screenHeight/3))
				{
				}
			}
		});
	}

	/**
	 * Returns true only for http or https URLs, scheme compared case-insensitively, whose host
	 * equals the fixed studio host; null, relative or other-scheme URLs return false and are sent
	 * out of the WebView.
	 */
	private static boolean isStudioUrl(String url) {
		if (url == null) {
			return false;
		}
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		String host = uri.getHost();
		if (scheme == null || host == null) {
			return false;
		}
		if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
			return false;
		}
		return "www.studio.example".equalsIgnoreCase(host);
	}

	/**
	 * The null check makes a second call do nothing; after this, the other methods need Init again
	 * before they can use the view.
	 */
	public void Destroy() {
		Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mWebView != null) {
					layout.removeView(mWebView);
					mWebView.destroy();
					mWebView = null;
				}
			}
		});
	}

	/**
	 * sessionId must not be null, since its length is read; url and sessionId are stored before
	 * anything else so the cookie helpers see them.
	 */
	public void LoadURL(final String url, final String sessionId) {
		Log.d("Unity","LoadURL");
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mUrl = url;
				mSessionId = sessionId;
				mHttpClient = new DefaultHttpClient();
				// Runs before loadUrl so the session string is already set as a cookie for mUrl
				// when the request goes out.
				httpClient2WebView(mHttpClient);
				mWebView.loadUrl(url);
				// With a non-empty session this replaces the client set in Init, so from then on
				// links load inside the WebView whatever their host, and each finished page copies
				// the session cookie back through setCookieSessionId.
				if ( sessionId.length() != 0 ){

					mWebView.setWebViewClient(new WebViewClient() {

						@Override
						public void onPageFinished(WebView view, String url) {
							Log.d("Unity","読み込み完了");
							Log.d("Unity","url:" + url);
							setCookieSessionId();

						}
					});
				}
			}
		});

	}

	/**
	 * The cookie written is mSessionId exactly as held, for example "bkon_sid=abc" from LoadURL or
	 * " bkon_sid=abc; path=/" after setCookieSessionId; sync then flushes it to CookieManager's
	 * storage.
	 */
	public void httpClient2WebView(DefaultHttpClient httpclient){
		CookieStore store = httpclient.getCookieStore();
		List<Cookie> cookies = store.getCookies();

		for ( Cookie cookie : cookies ){
			if(cookie.getDomain().indexOf("Cookie") < 0){
				continue;
			}
			String SESSID = "bkon_sid";
			if( SESSID.equals(cookie.getName())){
				SESSID = mSessionId;
			}
		}
		CookieManager.getInstance().setCookie(mUrl,mSessionId);
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * Cookie pairs are split at the first '='. A pair with no '=' throws
	 * ArrayIndexOutOfBoundsException. Only the bkon_sid pair is copied into the client's store, for
	 * the host of mUrl.
	 */
	public void webView2HttpClient(DefaultHttpClient httpclient){
		String cookieStr = CookieManager.getInstance().getCookie(mUrl);
		if ( cookieStr != null ){
			String[] cookies = cookieStr.split(";");
			for ( String cookieSet : cookies ){
				// Trimming drops the space CookieManager puts after each ';' so the name compares
				// equal.
				cookieSet = cookieSet.trim();
				String[] cookieStrs = cookieSet.split("=", 2);
				String cookieName = cookieStrs[0];
				String cookieValue = cookieStrs[1];

				String SESSID = "bkon_sid";
				if( SESSID.equals(cookieName)){
					BasicClientCookie bCookie =
			                new BasicClientCookie(cookieName, cookieValue);
					// Scoped to mUrl's host with path "/" so the client sends it on any request to
					// that host.
					bCookie.setDomain(Uri.parse(mUrl).getHost());
					bCookie.setPath("/");
					CookieStore store = httpclient.getCookieStore();
					store.addCookie(bCookie);
				}
			}
		}
	}

	/**
	 * Scans the WebView's cookies for mUrl for a pair containing COOKIE_DOMAIN and, when that pair
	 * is not already inside mSessionId, sends it to the Unity object "(singleton) ApiRequest" and
	 * stores it with "; path=/" appended. Pieces are not trimmed, so from "a=1; bkon_sid=xyz" the
	 * match is " bkon_sid=xyz" with its leading space; mSessionId becomes " bkon_sid=xyz; path=/",
	 * and the same cookie on a later page is found inside it and not resent.
	 */
	public void setCookieSessionId(){
		String cookieStr = CookieManager.getInstance().getCookie(mUrl);
		Log.d("Unity","cookieStr");

		if ( cookieStr != null ){
			String[] cookies = cookieStr.split(";");
			for ( String cookie : cookies ){
				if ( cookie.indexOf(COOKIE_DOMAIN) != -1 ){
					Log.d("Unity","COOKIE_DOMAIN");
					Log.d("Unity","mSessionId");
					if( mSessionId.indexOf(cookie) == -1 ){
						UnityPlayer.UnitySendMessage("(singleton) ApiRequest", "setApiRequestSessionId", cookie);
						mSessionId = cookie + "; path=/";
					}
				}
			}
		}

	}

	/**
	 * Returns true when CookieManager has no cookies for mUrl or when any pair contains
	 * COOKIE_DOMAIN; it is false only when cookies exist and none of them is the session pair.
	 */
	public boolean checkRequestSessionId(){
		boolean setFlag = false;
		String cookieStr = CookieManager.getInstance().getCookie(mUrl);

		if ( cookieStr == null ){
			setFlag = true;
		}

		if ( !setFlag ){
			String[] cookies = cookieStr.split(";");
			for ( String cookie : cookies ){
				if ( cookie.indexOf(COOKIE_DOMAIN) != -1 ){
					setFlag = true;
				}
			}
		}
		return setFlag;
	}

	/**
	 * On an AsyncTask background thread, and only when checkRequestSessionId returns true, builds
	 * a fresh client whose store holds the first pair of mSessionId, POSTs to mUrl, logs a 200
	 * response body decoded as UTF-8 and shuts the client down.
	 */
	public void setRequestCookieAddSessionId(final WebView view){
		AsyncTask<WebView, Void, String> async = new AsyncTask<WebView, Void, String>(){
			@Override
			protected String doInBackground(WebView... param) {
				DefaultHttpClient httpclient = new DefaultHttpClient();
				CookieStore store = httpclient.getCookieStore();
				List<Cookie> cookies = store.getCookies();

				if ( checkRequestSessionId() ){

					String cookieName = "";
					String cookieValue = "";
					// mSessionId must contain '=', or indexing [1] throws. Only its first
					// "name=value" part is used, so " bkon_sid=abc; path=/" gives bkon_sid and abc.
					String[] cookieStrs = mSessionId.split(";")[0].trim().split("=", 2);
					cookieName = cookieStrs[0];
					cookieValue = cookieStrs[1];

					BasicClientCookie bCookie =
			                new BasicClientCookie(cookieName, cookieValue);
					bCookie.setDomain(Uri.parse(mUrl).getHost());
					bCookie.setPath("/");
					store.addCookie(bCookie);
					// The store is also passed through the request context so this POST carries
					// the session cookie.
					HttpContext localContext = new BasicHttpContext();
					localContext.setAttribute(ClientContext.COOKIE_STORE, store);

					HttpPost httpPost = new HttpPost(mUrl);
					cookies = store.getCookies();

					try {
						HttpResponse response = httpclient.execute(httpPost, localContext);
						Log.d("Unity","HttpResponse");
						StatusLine statusLine = response.getStatusLine();
						Log.d("Unity","statusLine" + statusLine.getStatusCode());
						if( statusLine.getStatusCode() == 200 ){
							byte[] result = EntityUtils.toByteArray(response.getEntity());
							String str_result = new String(result, "UTF-8");
							Log.d("Unity","result" + str_result);
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Reached after a response or a caught protocol or I/O error, releasing the
					// client's connections.
					httpclient.getConnectionManager().shutdown();

				}
				return "";
			}
			@Override
			protected void onPostExecute(String params) {
			}
		};
		async.execute(view);
	}
	/**
	 * The string is loaded as HTML markup with a null base URL, and it is also stored in mUrl,
	 * which the cookie helpers then read as a URL.
	 */
	public void LoadHtmlStr(final String url) {
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mUrl = url;
				mWebView.loadDataWithBaseURL(null, url, "text/html", "UTF-8", null);
			}
		});
	}

	public void EvaluateJS(final String js) {
		Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The script runs by loading a javascript: URL into the current page; any value it
				// returns is discarded.
				mWebView.loadUrl("javascript:" + js);
			}
		});
	}

	public void SetMargins(int left, int top, int right, int bottom) {
		// Params are built on the calling thread and applied on the UI thread; the margins are
		// pixels inside the shared container.
		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, 0);
		params.setMargins(left, top, right, bottom);

		Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mWebView.setLayoutParams(params);
			}
		});
	}

	public void SetVisibility(final boolean visibility) {
		Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(visibility) {
					mWebView.setVisibility(View.VISIBLE);

					//必要
					layout.requestFocus();
					mWebView.requestFocus();
				} else {
					mWebView.setVisibility(View.GONE);

				}
			}
		});
	}

	/**
	 * Turns one character from Unity into a single ACTION_DOWN key event on the WebView. Backspace
	 * and Space are chosen by unityKeyCode; otherwise unicode is tried as a digit, lower-case
	 * letter, upper-case letter with shift, unshifted sign, then shifted sign, the first match
	 * winning. For example 65 misses the digit and lower-case tables and matches the upper-case
	 * one, giving KEYCODE_A with META_SHIFT_ON. If no table matches, keyCode stays -1 and is
	 * dispatched as is.
	 */
	public void setKeyState(String chr,int unicode,String unityKeyCode)
	{
		long eventTime = SystemClock.uptimeMillis();

		boolean shiftFlag = false;
		Log.d("setKeyState","--------------------------");
		Log.d("setKeyState","chr:" + chr);
		Log.d("setKeyState","unicode:" + unicode);
		Log.d("setKeyState","unityKeyCode:" + unityKeyCode);

		int keyCode = KeyEvent.KEYCODE_A;
		if ( unityKeyCode.equals("Backspace") ){
			keyCode = KeyEvent.KEYCODE_DEL;
		}
		else if ( unityKeyCode.equals("Space") ){
			keyCode = KeyEvent.KEYCODE_SPACE;
		}
		else {
			//数字
			keyCode = getKeyCodeNumber(unicode);
			//アルファベット
			if ( keyCode == -1 ){
				keyCode = getKeyCodeAlphabet(unicode,false);
			}
			if ( keyCode == -1 ){
				keyCode = getKeyCodeAlphabet(unicode,true);
				if ( keyCode != -1 ){
					shiftFlag = true;
				}
			}

			if ( keyCode == -1 ){
				keyCode = getKeyCodeSign(unicode,false);
			}
			if ( keyCode == -1 ){
				keyCode = getKeyCodeSign(unicode,true);
				if ( keyCode != -1 ){
					shiftFlag = true;
				}
			}
		}

		Log.d("setKeyState","keyCode:" + keyCode);
		Log.d("setKeyState","shiftFlag:" + shiftFlag);

		// Down time and event time are both the current uptime with repeat count 1; the shifted
		// variant adds META_SHIFT_ON so the page receives the shifted character.
		KeyEvent eve = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, keyCode, 1);
		if ( shiftFlag ){
			eve = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, keyCode, 1, KeyEvent.META_SHIFT_ON);
		}
		mWebView.dispatchKeyEvent(eve);

	}

	/**
	 * Maps codes 48 to 57, in order, to KEYCODE_0 to KEYCODE_9 and returns -1 for anything else.
	 */
	public int getKeyCodeNumber(int unicode){
		int keyCode = -1;

		switch (unicode) {
		case 48:
			keyCode = KeyEvent.KEYCODE_0;
			break;
		case 49:
			keyCode = KeyEvent.KEYCODE_1;
			break;
		case 50:
			keyCode = KeyEvent.KEYCODE_2;
			break;
		case 51:
			keyCode = KeyEvent.KEYCODE_3;
			break;
		case 52:
			keyCode = KeyEvent.KEYCODE_4;
			break;
		case 53:
			keyCode = KeyEvent.KEYCODE_5;
			break;
		case 54:
			keyCode = KeyEvent.KEYCODE_6;
			break;
		case 55:
			keyCode = KeyEvent.KEYCODE_7;
			break;
		case 56:
			keyCode = KeyEvent.KEYCODE_8;
			break;
		case 57:
			keyCode = KeyEvent.KEYCODE_9;
			break;
		}

		return keyCode;
	}

	/**
	 * bigFlag selects the 65–90 table or the 97–122 table; both map in order onto KEYCODE_A to
	 * KEYCODE_Z, so 66 with bigFlag and 98 without it both give KEYCODE_B, and any other code
	 * returns -1.
	 */
	public int getKeyCodeAlphabet(int unicode,boolean bigFlag){
		int keyCode = -1;
		if (bigFlag) {
			switch (unicode) {
			case 65:
				keyCode = KeyEvent.KEYCODE_A;
				break;
			case 66:
				keyCode = KeyEvent.KEYCODE_B;
				break;
			case 67:
				keyCode = KeyEvent.KEYCODE_C;
				break;
			case 68:
				keyCode = KeyEvent.KEYCODE_D;
				break;
			case 69:
				keyCode = KeyEvent.KEYCODE_E;
				break;
			case 70:
				keyCode = KeyEvent.KEYCODE_F;
				break;
			case 71:
				keyCode = KeyEvent.KEYCODE_G;
				break;
			case 72:
				keyCode = KeyEvent.KEYCODE_H;
				break;
			case 73:
				keyCode = KeyEvent.KEYCODE_I;
				break;
			case 74:
				keyCode = KeyEvent.KEYCODE_J;
				break;
			case 75:
				keyCode = KeyEvent.KEYCODE_K;
				break;
			case 76:
				keyCode = KeyEvent.KEYCODE_L;
				break;
			case 77:
				keyCode = KeyEvent.KEYCODE_M;
				break;
			case 78:
				keyCode = KeyEvent.KEYCODE_N;
				break;
			case 79:
				keyCode = KeyEvent.KEYCODE_O;
				break;
			case 80:
				keyCode = KeyEvent.KEYCODE_P;
				break;
			case 81:
				keyCode = KeyEvent.KEYCODE_Q;
				break;
			case 82:
				keyCode = KeyEvent.KEYCODE_R;
				break;
			case 83:
				keyCode = KeyEvent.KEYCODE_S;
				break;
			case 84:
				keyCode = KeyEvent.KEYCODE_T;
				break;
			case 85:
				keyCode = KeyEvent.KEYCODE_U;
				break;
			case 86:
				keyCode = KeyEvent.KEYCODE_V;
				break;
			case 87:
				keyCode = KeyEvent.KEYCODE_W;
				break;
			case 88:
				keyCode = KeyEvent.KEYCODE_X;
				break;
			case 89:
				keyCode = KeyEvent.KEYCODE_Y;
				break;
			case 90:
				keyCode = KeyEvent.KEYCODE_Z;
				break;
			}

		}
		else {
			switch (unicode) {
			case 97:
				keyCode = KeyEvent.KEYCODE_A;
				break;
			case 98:
				keyCode = KeyEvent.KEYCODE_B;
				break;
			case 99:
				keyCode = KeyEvent.KEYCODE_C;
				break;
			case 100:
				keyCode = KeyEvent.KEYCODE_D;
				break;
			case 101:
				keyCode = KeyEvent.KEYCODE_E;
				break;
			case 102:
				keyCode = KeyEvent.KEYCODE_F;
				break;
			case 103:
				keyCode = KeyEvent.KEYCODE_G;
				break;
			case 104:
				keyCode = KeyEvent.KEYCODE_H;
				break;
			case 105:
				keyCode = KeyEvent.KEYCODE_I;
				break;
			case 106:
				keyCode = KeyEvent.KEYCODE_J;
				break;
			case 107:
				keyCode = KeyEvent.KEYCODE_K;
				break;
			case 108:
				keyCode = KeyEvent.KEYCODE_L;
				break;
			case 109:
				keyCode = KeyEvent.KEYCODE_M;
				break;
			case 110:
				keyCode = KeyEvent.KEYCODE_N;
				break;
			case 111:
				keyCode = KeyEvent.KEYCODE_O;
				break;
			case 112:
				keyCode = KeyEvent.KEYCODE_P;
				break;
			case 113:
				keyCode = KeyEvent.KEYCODE_Q;
				break;
			case 114:
				keyCode = KeyEvent.KEYCODE_R;
				break;
			case 115:
				keyCode = KeyEvent.KEYCODE_S;
				break;
			case 116:
				keyCode = KeyEvent.KEYCODE_T;
				break;
			case 117:
				keyCode = KeyEvent.KEYCODE_U;
				break;
			case 118:
				keyCode = KeyEvent.KEYCODE_V;
				break;
			case 119:
				keyCode = KeyEvent.KEYCODE_W;
				break;
			case 120:
				keyCode = KeyEvent.KEYCODE_X;
				break;
			case 121:
				keyCode = KeyEvent.KEYCODE_Y;
				break;
			case 122:
				keyCode = KeyEvent.KEYCODE_Z;
				break;
			}

		}

		return keyCode;
	}
	/**
	 * Maps punctuation codes to the key that types them; with shiftFlag the shifted table also
	 * covers symbols on the digit keys, so 64 gives KEYCODE_2 and setKeyState adds shift. Returns
	 * -1 when the code is not in the chosen table.
	 */
	public int getKeyCodeSign(int unicode,boolean shiftFlag){
		int keyCode = -1;
		if ( !shiftFlag ){
			// shiftなし
			switch (unicode) {
				case 39:	keyCode = KeyEvent.KEYCODE_APOSTROPHE;	break;
				case 96:	keyCode = KeyEvent.KEYCODE_GRAVE;		break;
				case 45:	keyCode = KeyEvent.KEYCODE_MINUS;		break;
				case 61:	keyCode = KeyEvent.KEYCODE_EQUALS;		break;
				case 91:	keyCode = KeyEvent.KEYCODE_LEFT_BRACKET;	break;
				case 93:	keyCode = KeyEvent.KEYCODE_RIGHT_BRACKET;	break;
				case 92:	keyCode = KeyEvent.KEYCODE_BACKSLASH;		break;
				case 59:	keyCode = KeyEvent.KEYCODE_SEMICOLON;		break;
				case 44:	keyCode = KeyEvent.KEYCODE_COMMA;			break;
				case 46:	keyCode = KeyEvent.KEYCODE_PERIOD;			break;
				case 47:	keyCode = KeyEvent.KEYCODE_SLASH;			break;
			}

		}
		else {
			// shiftアリ
			switch (unicode) {
				case 34:	keyCode = KeyEvent.KEYCODE_APOSTROPHE;		break;//"
				case 126:	keyCode = KeyEvent.KEYCODE_GRAVE;			break;//~
				case 95:	keyCode = KeyEvent.KEYCODE_MINUS;			break;//_
				case 43:	keyCode = KeyEvent.KEYCODE_EQUALS;			break;// +
				case 123:	keyCode = KeyEvent.KEYCODE_LEFT_BRACKET;	break;// {
				case 125:	keyCode = KeyEvent.KEYCODE_RIGHT_BRACKET;	break;// }
				case 124:	keyCode = KeyEvent.KEYCODE_BACKSLASH;		break;// |
				case 58:	keyCode = KeyEvent.KEYCODE_SEMICOLON;		break;// :
				case 60:	keyCode = KeyEvent.KEYCODE_COMMA;			break;// <(,と同じキー）
				case 62:	keyCode = KeyEvent.KEYCODE_PERIOD;			break;// >(.と同じキー)
				case 63:	keyCode = KeyEvent.KEYCODE_SLASH;			break;// ?(/と同じキー)
				case 40:	keyCode = KeyEvent.KEYCODE_9;				break;// (
				case 41:	keyCode = KeyEvent.KEYCODE_0;				break;// )
				case 42:	keyCode = KeyEvent.KEYCODE_8;				break;// *
				case 38:	keyCode = KeyEvent.KEYCODE_7;				break;// &
				case 37:	keyCode = KeyEvent.KEYCODE_5;				break;// %
				case 36:	keyCode = KeyEvent.KEYCODE_4;				break;// $
				case 35:	keyCode = KeyEvent.KEYCODE_3;				break;// #
				case 64:	keyCode = KeyEvent.KEYCODE_2;				break;// @
				case 33:	keyCode = KeyEvent.KEYCODE_1;				break;// !
				case 94:	keyCode = KeyEvent.KEYCODE_6;				break;// ^
			}

		}

		return keyCode;
	}
}
