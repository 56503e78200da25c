package jp.co.dravalor.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The host's part in tests: what Unity received, the device's keyboard, and per-test static state. */
final class Hosts {
    private Hosts() {
    }

    static List<String> unityMessages() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** A soft keyboard in use: an input method whose service has more than one client. */
    static void showKeyboard() {
        Context app = RuntimeEnvironment.getApplication();
        InputMethodInfo keyboard = new InputMethodInfo("com.example.ime", "com.example.ime.Keyboard", "Keyboard", null);
        keyboard.getServiceInfo().processName = "com.example.ime";
        shadowOf(app.getSystemService(InputMethodManager.class)).setInputMethodInfoList(Collections.singletonList(keyboard));
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.process = "com.example.ime";
        service.clientCount = 2;
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(service));
    }

    /** Static state of the app's classes outlives a Robolectric test; each test starts from none. */
    static void resetStatics() throws Exception {
        for (String counter : new String[] {"resumed", "paused", "started", "stopped"}) {
            setStatic(UnityAndroidActivityClass.class, counter, 0);
        }
        setStatic(WebViewPlugin.class, "layout", null);
        LocalNoticeManager.dispatcher = null;
        LocalNoticeManager.mContext = null;
        InAppBilling.mBillingService = null;
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
