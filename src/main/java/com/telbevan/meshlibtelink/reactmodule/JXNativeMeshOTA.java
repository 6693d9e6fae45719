/*
 * Exposes firmware update over the mesh to JavaScript as JXNativeMeshOTA, forwarding each call to
 * a NativeMeshOTA obtained at construction. doInit passes the React context to the delegate before
 * initialising it with the mesh name and password. The other methods pass their arguments through,
 * and getMeshOTAFileList hands the JavaScript callback itself to the delegate.
 */
package com.telbevan.meshlibtelink.reactmodule;

import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.telbevan.meshlibtelink.native_api.NativeMeshOTA;

public class JXNativeMeshOTA extends AbsJXNativeMesh {

    private static final String TAG = "JXNativeMeshOTA";

    private static final String MODULE_NAME = "JXNativeMeshOTA";
    private NativeMeshOTA nativeMeshOta = NativeMeshOTA.getInstance();

    public JXNativeMeshOTA(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void doInit(String meshName, String meshPassword) {
        // Only the mesh name is logged; the password is not.
        Log.i(TAG, "doInit:  meshName:" + meshName);

        Log.i(TAG, "JXNativeMeshOTA---doInit---");
        nativeMeshOta.setReactContext(reactContext);
        nativeMeshOta.doInit(meshName, meshPassword);
    }

    @ReactMethod
    public void addEventListener() {
        nativeMeshOta.addEventListener();
    }

    @ReactMethod
    public void removeListener() {
        nativeMeshOta.removeListener();
    }

    @ReactMethod
    public void connectDevice(String macAddress) {
        Log.i(TAG, "JXNativeMeshOTA---connectDevice---");
        nativeMeshOta.connectDevice(macAddress);
    }

    @ReactMethod
    public void sendStopMeshOTACommand() {
        Log.i(TAG, "JXNativeMeshOTA---sendStopMeshOTACommand---");
        nativeMeshOta.sendStopMeshOTACommand();
    }

    @ReactMethod
    public void startMeshOTA(String fileName, String source, String macAddress) {
        // The file name, its source and the target MAC address are forwarded unchanged.
        nativeMeshOta.startMeshOTA(fileName, source, macAddress);
    }

    @ReactMethod
    public void getMeshOTAFileList(String source, Callback callback) {
        // This module never invokes the callback, so whether and when it fires depends on the
        // delegate.
        nativeMeshOta.getMeshOTAFileList(source, callback);
    }

    @ReactMethod
    public void destroy() {
        nativeMeshOta.destroy();
    }
}
