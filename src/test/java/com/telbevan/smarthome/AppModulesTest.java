/*
 * Checks two of the app's small bridge modules in the running app. The app info module's promise
 * must resolve with the build's fields and the app name. The log module must forward each call to
 * Android's log at the matching level, which is read back through Robolectric's log shadow.
 */
package com.telbevan.smarthome;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.telbevan.smarthome.native_appinfo.NativeAppInfo;
import com.telbevan.smarthome.native_logger.NativeLog;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

public class AppModulesTest extends AppRun {

    @Test
    public void getAppInfoResolvesTheBuildAndTheAppName() {
        List<Object> settled = new ArrayList<>();
        NativeAppInfo appInfo = module("NativeAppInfo");
        // Both branches add to the same list, so a rejection shows up in the string comparison
        // instead of going unnoticed.
        appInfo.getAppInfo(new Promise() {
            @Override
            public void resolve(Object value) {
                settled.add(value);
            }

            @Override
            public void reject(Throwable throwable) {
                settled.add(throwable);
            }
        });
        assertEquals("[{versionCode=1802091207, versionName=1.6.288, flavor=innotech_luminous, debug=false, "
                + "appName=SmartHome}]", settled.toString());
    }

    @Test
    public void logForwardsEachLevelToAndroidsLog() {
        NativeLog log = module("NativeLog");
        log.d("JS", "debug");
        log.i("JS", "info");
        log.w("JS", "warn");
        log.e("JS", "error");
        log.wtf("JS", "failure");
        List<String> levels = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JS")) {
            levels.add(item.type + " " + item.msg);
        }
        // Levels are compared as Android's int constants, so wtf is expected at the ASSERT level
        // and each message follows its own level.
        assertEquals("[" + Log.DEBUG + " debug, " + Log.INFO + " info, " + Log.WARN + " warn, " + Log.ERROR + " error, "
                + Log.ASSERT + " failure]", levels.toString());
    }
}
