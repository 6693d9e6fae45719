/*
 * Exposes mesh networking calls to JavaScript under the name JXNativeMesh, forwarding each call to
 * a NativeMesh object obtained when the module is constructed. Query methods answer through a
 * Callback invoked with one boolean, and the other methods return nothing. doInit is the only
 * method here that passes the React context to the delegate.
 */
package com.telbevan.meshlibtelink.reactmodule;

import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.telbevan.meshlibtelink.native_api.NativeMesh;

public class JXNativeMesh extends AbsJXNativeMesh {

    private static final String TAG = "JXNativeMesh";

    /**
     * Name returned by getName, under which JavaScript reaches this module.
     */
    private static final String MODULE_NAME = "JXNativeMesh";
    private NativeMesh nativeMesh = NativeMesh.getInstance();

    public JXNativeMesh(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void doInit(String meshName, String meshPassword) {
        Log.i(TAG, "doInit:  meshName:" + meshName);

        // The delegate is initialised first and only then given the React context, whereas the
        // controller and OTA modules pass the context before initialising.
        nativeMesh.doInit(meshName, meshPassword);
        nativeMesh.setReactContext(reactContext);
    }

    @ReactMethod
    public void setMesh(String meshName, String meshPassword) {
        nativeMesh.setMesh(meshName, meshPassword);
    }

    @ReactMethod
    public void setMeshFactory(String factoryName, String factoryPassword) {
        nativeMesh.setMeshFactory(factoryName, factoryPassword);
    }

    @ReactMethod
    public void autoConnect(String macAddress) {
        Log.i(TAG, "autoConnect: macAddress：" + macAddress);

        nativeMesh.autoConnect(macAddress);
    }

    @ReactMethod
    public void startScanDelay(int after, int timeoutSec) {
        nativeMesh.startScan(after, timeoutSec);
    }

    @ReactMethod
    public void startScan(int timeoutSec) {
        // Same as startScanDelay with a delay of 0, so startScan(10) forwards startScan(0, 10).
        nativeMesh.startScan(0, timeoutSec);
    }

    @ReactMethod
    public void setVendorId(int vendorId) {
        nativeMesh.setVendorId(vendorId);
    }

    @ReactMethod
    public void isBleSupportedAndroid(Callback callback) {
        // 判断是否支持BLE
        boolean isSupported = nativeMesh.isBleSupported();

        Log.i(TAG, "isBleSupportedAndroid: " + isSupported);

        // The JavaScript callback is invoked once, within this call, with a single boolean
        // argument.
        callback.invoke(isSupported);
    }

    @ReactMethod
    public void enableBluetooth() {
        nativeMesh.enableBluetooth();
    }

    @ReactMethod
    public void isBluetoothEnabled(Callback callback) {
        // 判断蓝牙是否开启
        boolean isEnabled = nativeMesh.isBluetoothEnabled();

        Log.i(TAG, "isBluetoothEnabled: " + isEnabled);

        callback.invoke( isEnabled);
    }

    @ReactMethod
    public void isBridgeConnected(Callback callback) {
        // 判断当前是否已连接
        boolean isConnected = nativeMesh.isBridgeConnected();

        Log.i(TAG, "isBridgeConnected: " + isConnected);

        callback.invoke( isConnected);
    }

    @ReactMethod
    public void idleMode(boolean disconnect) {
        Log.i(TAG, "idleMode: disconnect:" + disconnect);

        nativeMesh.idleMode(disconnect);
    }

    @ReactMethod
    public void updateNotification(ReadableArray readableArray) {
        // The JavaScript array is forwarded unconverted as a ReadableArray, leaving its layout for
        // the delegate to interpret.
        nativeMesh.updateNotification(readableArray);
    }

    @ReactMethod
    public void registerEventListeners() {
        // Pair with unregisterEventListeners; any registration state lives in the delegate, not in
        // this module.
        nativeMesh.registerEventListeners();
    }

    @ReactMethod
    public void unregisterEventListeners() {
        nativeMesh.unregisterEventListeners();
    }

    @ReactMethod
    public void disconnect() {
        nativeMesh.disconnect();
    }

    @ReactMethod
    public void destroy() {
        nativeMesh.destroy();
    }
}
