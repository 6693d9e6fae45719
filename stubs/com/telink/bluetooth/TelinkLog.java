// Stand-in for the Telink BLE mesh SDK (no registry serves it): the SDK's log, on android.util.Log.
package com.telink.bluetooth;

import android.util.Log;

public class TelinkLog {
    private static final String TAG = "TelinkLog";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }
}
