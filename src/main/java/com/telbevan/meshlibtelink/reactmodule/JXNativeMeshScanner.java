/*
 * Exposes mesh scanning to JavaScript as JXNativeMeshScanner, forwarding each call to a
 * NativeMeshScanner obtained at construction. doInit takes an array of mesh names and passwords
 * rather than a single pair. It passes the React context only after initialising the delegate.
 */
package com.telbevan.meshlibtelink.reactmodule;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.telbevan.meshlibtelink.native_api.NativeMeshScanner;

public class JXNativeMeshScanner extends AbsJXNativeMesh {

    private static final String TAG = "JXNativeMeshScanner";

    private static final String MODULE_NAME = "JXNativeMeshScanner";
    private NativeMeshScanner nativeMeshScanner = NativeMeshScanner.getInstance();

    public JXNativeMeshScanner(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void doInit(ReadableArray meshNameAndPasswordArr) {
        nativeMeshScanner.doInit(meshNameAndPasswordArr);
        nativeMeshScanner.setReactContext(reactContext);
    }

    @ReactMethod
    public void setMesh(String meshName, String meshPassword) {
        nativeMeshScanner.setMesh(meshName, meshPassword);
    }


    @ReactMethod
    public void registerEventListeners() {
        nativeMeshScanner.registerEventListeners();
    }

    @ReactMethod
    public void unregisterEventListeners() {
        nativeMeshScanner.unregisterEventListeners();
    }

    @ReactMethod
    public void startScanDelay(int after, int timeoutSec) {
        nativeMeshScanner.startScan(after, timeoutSec);
    }

    @ReactMethod
    public void startScan(int timeoutSec) {
        // Equivalent to startScanDelay(0, timeoutSec), so scanning starts without delay.
        nativeMeshScanner.startScan(0, timeoutSec);
    }

    @ReactMethod
    public void updateMesh(ReadableArray deviceInfoArray) {
        // The device info array is forwarded unconverted to the delegate.
        nativeMeshScanner.updateMesh(deviceInfoArray);
    }
}
