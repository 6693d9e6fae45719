/*
 * Bridges the Telink mesh SDK to the React Native JavaScript layer. It holds the factory and mesh
 * credentials, converts DeviceInfo and NotificationInfo to and from bridge maps, and emits named
 * events through RCTDeviceEventEmitter. Every send helper builds a WritableMap, or passes null,
 * and goes through sendEvent, which drops the event while no ReactContext is set, so
 * setReactContext must be called before events can reach JavaScript. It also offers location
 * checks that subclasses run before scanning or connecting; checkNetworkLocationAccess calls
 * getSystemService on reactContext, so that context must be set as well.
 */
package com.telbevan.meshlibtelink.native_api;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.telink.TelinkApplication;
import com.telink.bluetooth.light.DeviceInfo;
import com.telink.bluetooth.light.NotificationInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class BaseNativeMesh {
    private static final String TAG = "BaseNativeMesh";

    /**
     * Factory credentials; NativeMesh.scan uses factoryName as the mesh-name filter when scanning
     * for devices.
     */
    protected String factoryName;
    protected String factoryPassword;
    /**
     * Mesh credentials that NativeMesh.autoConnect(String) passes on when it logs in to the mesh.
     */
    protected String meshName;
    protected String meshPassword;


    /**
     * Context shared by all send helpers; it stays null until setReactContext is called, and the
     * events sent meanwhile are lost.
     */
    protected ReactContext reactContext;

    public void setReactContext(ReactContext reactContext) {
        this.reactContext = reactContext;
    }

    /**
     * Returns the SDK's process-wide TelinkApplication singleton rather than a reference stored in
     * this class.
     */
    protected TelinkApplication getApplication() {
        return TelinkApplication.getInstance();
    }

    public void setMesh(String meshName, String meshPassword) {
        Log.i(TAG, "setMesh: meshName:" + meshName);
        this.meshName = meshName;
        this.meshPassword = meshPassword;
    }

    public void setMeshFactory(String factoryName, String factoryPassword) {
        Log.i(TAG, "setMeshFactory: factoryName:" + factoryName);
        this.factoryName = factoryName;
        this.factoryPassword = factoryPassword;
    }

    /**
     * ReactNative接收事件
     *
     * @param reactContext ReactContext
     * @param eventName    事件名
     * @param params       事件参数
     */
    protected void sendEvent(ReactContext reactContext, String eventName, @Nullable WritableMap params) {
        // A missing context is only logged, so events emitted before setReactContext are dropped
        // without an error.
        if (reactContext == null) {
            Log.e(TAG, "sendEvent: reactContext==null");
            return;
        }
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
        Log.i(TAG, "sendEvent: eventName:" + eventName);
    }

    /**
     * 固件升级进度通知
     *
     * @param progress 升级进度
     */
    protected void sendUpdateProgressEvent(int progress) {
        WritableMap writableMap = Arguments.createMap();
        // JavaScript must read this key as "Progress" with a capital P, unlike the lowercase keys
        // of the other events.
        writableMap.putInt("Progress", progress);
        sendEvent(reactContext, "PROGRESS", writableMap);
    }

    /**
     * 固件升级完成
     *
     * @param version 新的版本号
     */
    protected void sendUpdateCompletedEvent(String version) {
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("version", version);
        sendEvent(reactContext, "UPDATE_FINISH", writableMap);
    }

    /**
     * 固件升级超时
     */
    protected void sendUpdateTimeOutEvent() {
        // An empty map is sent rather than null, so listeners receive an object with no fields.
        WritableMap writableMap = Arguments.createMap();
        sendEvent(reactContext, "UPDATE_TIMEOUT", writableMap);
    }

    /**
     * 蓝牙开关状态改变
     *
     * @param status 蓝牙状态，如 "enabled"、"disabled"
     */
    protected void sendBtStatusEvent(String status) {
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("status", status);
        sendEvent(reactContext, "BT_STATUS", writableMap);
    }

    /**
     * Android 6.0以上，需要打开位置权限
     */
    protected void sendLeScanPermissionCheckEvent() {
        Log.i(TAG, "sendLeScanPermissionCheckEvent: ");
        // Android 6.0以上，需要打开位置权限，如果没有授予权限，需要在app中处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            sendEvent(reactContext, "LE_SCAN_LOCATION_PERMISSION_REQUEST", null);
        }
    }

    protected void sendNetworkLocationDisabledEvent() {
        Log.i(TAG, "sendNetworkLocationDisabledEvent: ");
        sendEvent(reactContext, "LE_SCAN_NETWORK_LOCATION_DISABLED", null);
    }

    protected void sendMeshUpdateCompletedEvent() {
        sendEvent(reactContext, "UPDATE_COMPLETED", Arguments.createMap());
    }

    protected void sendMeshErrorEvent() {
        sendEvent(reactContext, "ERROR", Arguments.createMap());
    }

    protected void sendMeshOfflineEvent() {
        sendEvent(reactContext, "OFFLINE", Arguments.createMap());
    }

    /**
     * 扫描回调，一个DeviceInfo事件为一个灯泡（mesh节点）发来的
     *
     * @param deviceInfo {@link DeviceInfo}
     */
    protected void sendLeScanEvent(DeviceInfo deviceInfo) {
        // The payload has the same layout as STATUS_CHANGED because both events are built by
        // putDeviceInfoToMap.
        sendEvent(reactContext, "LE_SCAN", putDeviceInfoToMap(deviceInfo));
    }

    protected void sendLeScanTimeoutEvent() {
        sendEvent(reactContext, "LE_SCAN_TIMEOUT", Arguments.createMap());
    }

    protected void sendLeScanCompletedEvent() {
        sendEvent(reactContext, "LE_SCAN_COMPLETED", Arguments.createMap());
    }

    protected void sendDeviceStatusChangedEvent(DeviceInfo deviceInfo) {
        sendEvent(reactContext, "STATUS_CHANGED", putDeviceInfoToMap(deviceInfo));
    }

    protected void sendNotificationEvent(NotificationInfo notificationInfo) {
        sendEvent(reactContext, "NOTIFICATION", putNotificationInfoToMap(notificationInfo));
    }

    /**
     * Turns each signed param byte into an unsigned value from 0 to 255; for example, byte -1
     * (0xFF) becomes 255 and byte 16 stays 16.
     */
    private WritableMap putNotificationInfoToMap(NotificationInfo notificationInfo) {
        List<Integer> intList = new ArrayList<>();
        for (Byte b : notificationInfo.params) {
            intList.add(b.intValue() & 0xFF);
        }
        Log.i(TAG, "putNotificationInfoToMap: intList:" + Arrays.toString(intList.toArray()));
        WritableMap params = Arguments.createMap();
        WritableArray paramsArray = Arguments.createArray();
        for (Integer i : intList) {
            paramsArray.pushInt(i);
        }
        params.putInt("opcode", notificationInfo.opcode);
        // The cast runs before the mask, so only the low 8 bits of src survive; for example,
        // 0x0102 becomes 2.
        params.putInt("srcAddress", (byte) notificationInfo.src & 0xFF);
        params.putArray("params", paramsArray);
        return params;
    }

    /**
     * Each int is cut to its low 8 bits by the cast; for example, 255 becomes byte -1 and 256
     * becomes 0. Combined with the unsigned mapping above, values 0 to 255 survive the round trip.
     */
    protected byte[] getByteArrayFromReadableArray(ReadableArray readableArray) {
        byte[] array = new byte[readableArray.size()];
        for (int i = 0; i < readableArray.size(); i++) {
            array[i] = (byte) readableArray.getInt(i);
        }
        return array;
    }

    /**
     * 将 DeviceInfo 转化为 WritableMap
     *
     * @param deviceInfo {@link DeviceInfo}
     */
    protected WritableMap putDeviceInfoToMap(DeviceInfo deviceInfo) {
        WritableMap params = Arguments.createMap();
        WritableArray keyArray = Arguments.createArray();
        // Key bytes are pushed signed (-128 to 127), unlike notification params, and
        // getDeviceInfoFromMap casts them back, so the key round-trips exactly.
        for (Byte b : deviceInfo.longTermKey) {
            keyArray.pushInt(b.intValue());
        }
        params.putString("deviceName", deviceInfo.deviceName);
        params.putString("firmwareRevision", deviceInfo.firmwareRevision);
        params.putArray("longTermKey", keyArray);
        params.putString("macAddress", deviceInfo.macAddress);
        // meshAddress keeps only its low 8 bits (for example, 0x0105 becomes 5), while the three
        // UUID and ID fields keep their low 16 bits, in the range 0 to 65535.
        params.putInt("meshAddress", (byte)deviceInfo.meshAddress & 0xFF);
        params.putInt("meshUUID", (short)deviceInfo.meshUUID & 0xFFFF);
        params.putInt("productUUID", (short)deviceInfo.productUUID & 0xFFFF);
        params.putInt("manufactureID", (short)deviceInfo.manufactureID & 0xFFFF);
        params.putInt("status", deviceInfo.status);
        params.putString("meshName", deviceInfo.meshName);
        return params;
    }

    /**
     * Rebuilds a DeviceInfo from a map in the putDeviceInfoToMap layout; numeric fields are copied
     * back as given, so high bits cut off on the way out are not restored.
     */
    protected DeviceInfo getDeviceInfoFromMap(ReadableMap deviceInfoMap) {
        ReadableArray longTermKeyArray = deviceInfoMap.getArray("longTermKey");
        byte[] longTermKey = getByteArrayFromReadableArray(longTermKeyArray);
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.deviceName = deviceInfoMap.getString("deviceName");
        deviceInfo.firmwareRevision = deviceInfoMap.getString("firmwareRevision");
        deviceInfo.longTermKey = longTermKey;
        deviceInfo.macAddress = deviceInfoMap.getString("macAddress");
        deviceInfo.meshAddress = deviceInfoMap.getInt("meshAddress");
        deviceInfo.meshUUID = deviceInfoMap.getInt("meshUUID");
        deviceInfo.productUUID = deviceInfoMap.getInt("productUUID");
        deviceInfo.manufactureID = deviceInfoMap.getInt("manufactureID");
        deviceInfo.status = deviceInfoMap.getInt("status");
        deviceInfo.meshName = deviceInfoMap.getString("meshName");
        return deviceInfo;
    }

    protected boolean checkNetworkLocationAccess() {
        Log.i(TAG, "checkNetworkLocationAccess: ");
        LocationManager locationManager;
        // Android 6.0以上，需要打开网络定位
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            locationManager = (LocationManager) reactContext.getSystemService(Context.LOCATION_SERVICE);
            // getting network status
            boolean isNetworkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            boolean isGPSEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            // Returns false only when both the network and the GPS providers are off; if either is
            // on, the check passes.
            if (!isNetworkEnabled && !isGPSEnabled) {
                // no network provider is enabled
                sendNetworkLocationDisabledEvent();
                return false;
            }
        }
        return true;
    }

    /**
     * enforceCallingOrSelfPermission throws SecurityException when ACCESS_COARSE_LOCATION is not
     * held; the exception is caught and turned into false, and only coarse location is checked.
     */
    protected boolean checkLocationPermissionAccess() {
        boolean permission = true;
        try {
            //判断是否有定位权限
            reactContext.enforceCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION,
                    "checkLocationPermissionAccess enforce permission error");
        } catch (SecurityException e) {
            permission = false;
            Log.i(TAG, "checkLocationPermissionAccess: SecurityException:" + e);
        }
        return permission;
    }

}
