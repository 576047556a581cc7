/*
 * Thin wrappers over android.util.Log that write only when BuildConfig.DEBUG is true, so release
 * builds log nothing, though the caller still builds the message string.
 */
package obsanor.vcamp.vkinny.Utils;

import android.util.Log;

import obsanor.vcamp.vkinny.BuildConfig;

public class DLog {

    public static void v(String tag, String msg) {
        if(BuildConfig.DEBUG) Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if(BuildConfig.DEBUG) Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if(BuildConfig.DEBUG) Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if(BuildConfig.DEBUG) Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if(BuildConfig.DEBUG) Log.e(tag, msg);
    }
}
