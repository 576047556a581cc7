package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for the Fabric crash-reporting SDK, which is not served here: starting it does nothing,
 * so that VkinnyApplication starts. Nothing is reported anywhere.
 */
public class Fabric {
    public static void with(Context context, Object... kits) {
    }
}
