package com.telbevan.smarthome;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.telink.TelinkApplication;

import java.util.Arrays;
import java.util.List;

/**
 * The app's Application: the Telink SDK's application, and the React Native host of the app's package.
 */
public class MainApplication extends TelinkApplication implements ReactApplication {

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            // This is the only package, so every bridge module is registered in SmartHomePackage
            // rather than here.
            return Arrays.<ReactPackage>asList(new SmartHomePackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }
}
