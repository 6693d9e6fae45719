// Stand-in for React Native's ReactNativeHost: it lists the app's packages; createNativeModules does React
// Native's part of a start (each package creates its modules on the context), and no more.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

public abstract class ReactNativeHost {

    /**
     * Ignores the application, which React Native's host keeps.
     */
    protected ReactNativeHost(Application application) {
    }

    protected abstract List<ReactPackage> getPackages();

    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        for (ReactPackage reactPackage : getPackages()) {
            modules.addAll(reactPackage.createNativeModules(reactContext));
        }
        return modules;
    }
}
