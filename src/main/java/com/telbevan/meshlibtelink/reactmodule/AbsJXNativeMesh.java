/*
 * Abstract base for the mesh React Native modules, keeping the application context passed at
 * construction so subclasses can hand it to their native delegates.
 */
package com.telbevan.meshlibtelink.reactmodule;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public abstract class AbsJXNativeMesh extends ReactContextBaseJavaModule {
    protected ReactContext reactContext;

    public AbsJXNativeMesh(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }
}
