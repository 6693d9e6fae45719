/*
 * Exposes Android's Log priorities to JS as the module "NativeLog". Each bridge method writes the
 * given tag and message at the matching level, so JS messages land in logcat next to native ones.
 */
package com.telbevan.smarthome.native_logger;

import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class NativeLog extends ReactContextBaseJavaModule {

    private static final String MODULE_NAME = "NativeLog";

    public NativeLog(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void d(String tag, String msg){
        Log.d(tag, msg);
    }

    @ReactMethod
    public void i(String tag, String msg){
        Log.i(tag, msg);
    }

    @ReactMethod
    public void w(String tag, String msg){
        Log.w(tag, msg);
    }

    @ReactMethod
    public void e(String tag, String msg){
        Log.e(tag, msg);
    }

    @ReactMethod
    public void wtf(String tag, String msg){
        Log.wtf(tag, msg);
    }

}
