/*
 * Provides static helpers for computing an absolute wall-clock alarm time and for telling whether
 * a soft keyboard is in use, which it does by matching running services against the processes of
 * installed input methods.
 */
package jp.co.dravalor.lib;

import android.app.ActivityManager;
import android.content.Context;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Util {

    /**
     * msec後の時刻（AlarmManager.RTC_WAKEUP用、ミリ秒）
     */
    public static long getAfterTime(int msec) {
        // Adds the offset to the current wall-clock time, so msec 5000 at 1,000,000 gives
        // 1,005,000; a negative msec gives a time in the past.
        return System.currentTimeMillis() + msec;
    }

    /**
     * ソフトキーボードが使用中かどうか
     */
    public static boolean checkKeyboardShow(final Context context) {
        final InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        final Set<String> keyboards = new HashSet<String>();
        for (final InputMethodInfo imi : inputMethodManager.getInputMethodList()) {
            keyboards.add(imi.getServiceInfo().processName);
        }

        // Integer.MAX_VALUE asks for every running service the system reports; a null list counts
        // as no keyboard in use.
        final List<ActivityManager.RunningServiceInfo> list = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (list != null) {
            for (final ActivityManager.RunningServiceInfo rsi : list) {
                // A keyboard service with more than one client is taken as a keyboard in use.
                if (keyboards.contains(rsi.process) && rsi.clientCount > 1) {
                    return true;
                }
            }
        }
        return false;
    }
}
