// Stand-in for React Native's DeviceEventManagerModule: only its emitter interface, which ReactContext serves.
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {

    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
