/*
 * Exposes app details to JavaScript as NativeAppInfo through a promise. getAppInfo builds a map
 * from the BuildConfig constants, then adds the app label read through the package manager. It
 * resolves the promise with the map, or rejects it when the package lookup fails.
 */
package com.telbevan.smarthome.native_appinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.telbevan.smarthome.BuildConfig;

public class NativeAppInfo extends ReactContextBaseJavaModule {

    private static final String MODULE_NAME = "NativeAppInfo";
    private Context context;

    public NativeAppInfo(ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;

    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void getAppInfo(Promise promise) {
        WritableMap map = Arguments.createMap();
        map.putInt("versionCode", BuildConfig.VERSION_CODE);
        map.putString("versionName", BuildConfig.VERSION_NAME);
        map.putString("flavor", BuildConfig.FLAVOR);
        map.putBoolean("debug", BuildConfig.DEBUG);


        try {
            PackageInfo packageInfo = getPackageInfo(context);

            // labelRes is the resource id of the application label, resolved against the context's
            // current resources.
            map.putString("appName", context.getResources().getString(packageInfo.applicationInfo.labelRes));

            promise.resolve(map);
        } catch (NullPointerException e) {
            // getPackageInfo returns null when the lookup throws, so the label access throws
            // NullPointerException and the promise is rejected instead of resolved.
            promise.reject(e);
        }
    }

    private static PackageInfo getPackageInfo(Context context) {
        // 获取packagemanager的实例
        PackageInfo pi = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            pi = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }

}
