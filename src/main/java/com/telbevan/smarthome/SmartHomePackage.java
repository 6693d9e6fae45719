/*
 * Builds the list of bridge modules that React Native registers for the app, with a fresh instance
 * of each module made on the given ReactApplicationContext.
 */
package com.telbevan.smarthome;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.melvilio.rnaudio.RNAudio;
import com.telbevan.meshlibtelink.reactmodule.JXNativeMesh;
import com.telbevan.meshlibtelink.reactmodule.JXNativeMeshController;
import com.telbevan.meshlibtelink.reactmodule.JXNativeMeshOTA;
import com.telbevan.meshlibtelink.reactmodule.JXNativeMeshScanner;
import com.telbevan.smarthome.native_appinfo.NativeAppInfo;
import com.telbevan.smarthome.native_logger.NativeLog;
import com.telbevan.smarthome.native_router.NativeRouter;

import java.util.Arrays;
import java.util.List;

/**
 * Registers the app's bridge modules with React Native.
 */
public class SmartHomePackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // The order of this list is kept. The test harness keys the modules by getName() in a
        // LinkedHashMap, and the start test expects the names in exactly this order, so adding or
        // moving a module changes that expectation.
        return Arrays.<NativeModule>asList(
                new RNAudio(reactContext),
                new NativeAppInfo(reactContext),
                new NativeLog(reactContext),
                new NativeRouter(reactContext),
                new JXNativeMesh(reactContext),
                new JXNativeMeshController(reactContext),
                new JXNativeMeshOTA(reactContext),
                new JXNativeMeshScanner(reactContext));
    }
}
