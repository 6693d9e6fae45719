/*
 * Runs a singleton that scans for devices still on the factory mesh and moves the chosen ones into
 * the configured mesh, relaying the library's scan and update events through the inherited send
 * methods. doInit stores the mesh and factory credentials and creates the handler. startScan posts
 * a delayed message that the handler turns into a scan call. performed receives the six event
 * types subscribed in registerEventListeners and routes each one to a handler that emits a
 * matching event. updateMesh converts device maps from the bridge and starts the credential
 * change.
 */
package com.telbevan.meshlibtelink.native_api;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.telbevan.meshlibtelink.TelinkLightService;
import com.telink.bluetooth.event.DeviceEvent;
import com.telink.bluetooth.event.LeScanEvent;
import com.telink.bluetooth.event.MeshEvent;
import com.telink.bluetooth.light.DeviceInfo;
import com.telink.bluetooth.light.LeScanParameters;
import com.telink.bluetooth.light.LeUpdateParameters;
import com.telink.bluetooth.light.Parameters;
import com.telink.util.Event;
import com.telink.util.EventListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * mesh 设备扫描及入网模块
 */
public class NativeMeshScanner extends BaseNativeMesh implements EventListener<String> {

    private final static String TAG = "NativeMeshScanner";
    /**
     * What-code of the delayed message that triggers a scan; startScan cancels any pending message
     * with this code before posting a new one.
     */
    private final static int START_SCAN = 100;
    private static NativeMeshScanner mInstance;
    private MHandler mHandler;
    private int mTimeout;
    /**
     * Set on the first doInit call, so later calls leave the credentials and handler untouched;
     * volatile so a thread reading the flag sees a write made on another thread.
     */
    private volatile boolean isInitialized = false;

    private NativeMeshScanner() {

    }

    /**
     * Lazily creates the single instance; the whole null check runs under the class lock, so
     * concurrent first calls still get one shared instance.
     */
    public static NativeMeshScanner getInstance() {
        synchronized (NativeMeshScanner.class) {
            if (mInstance == null) {
                synchronized (NativeMeshScanner.class) {
                    mInstance = new NativeMeshScanner();
                }
            }
        }
        return mInstance;
    }

    /**
     * Reads the mesh name, mesh password, factory name and factory password from positions 0 to 3,
     * so the array must hold at least four strings. The body runs only once, and it must run
     * before startScan because it creates mHandler.
     */
    public void doInit(ReadableArray array) {
        Log.i(TAG, "doInit: isInitialized:" + isInitialized);
        if (!isInitialized) {
            isInitialized = true;

            // 获取Mesh相关参数
            String meshName = array.getString(0);         // mesh 名称
            String meshPassword = array.getString(1);     // mesh 密码
            String factoryName = array.getString(2);      // 出厂mesh 名称
            String factoryPassword = array.getString(3);  // 出厂mesh 密码
            setMesh(meshName, meshPassword);              // 设置mesh信息
            setMeshFactory(factoryName, factoryPassword); // 设置出厂 mesh 信息

            // MHandler calls the no-argument Handler constructor, so it binds to the Looper of the
            // thread calling doInit, and every delayed scan later runs on that thread.
            mHandler = new MHandler(NativeMeshScanner.this);
        }
    }

    @Override
    public void setReactContext(ReactContext mReactContext) {
        this.reactContext = mReactContext;
    }

    /**
     * 注册事件
     */
    public void registerEventListeners() {
        Log.i(TAG, "registerEventListeners: ");
        // 注册扫描 事件
        getApplication().addEventListener("com.telink.bluetooth.light.EVENT_LE_SCAN", this);
        getApplication().addEventListener("com.telink.bluetooth.light.EVENT_LE_SCAN_TIMEOUT", this);
        getApplication().addEventListener("com.telink.bluetooth.light.EVENT_LE_SCAN_COMPLETED", this);

        // 注册 mesh 更新事件
        getApplication().addEventListener("com.telink.bluetooth.light.EVENT_STATUS_CHANGED", this);
        getApplication().addEventListener("com.telink.bluetooth.light.EVENT_UPDATE_COMPLETED", this);
        getApplication().addEventListener("com.telink.bluetooth.light.EVENT_ERROR", this);
    }

    /**
     * 解除事件注册
     */
    public void unregisterEventListeners() {
        Log.i(TAG, "unregisterEventListeners: ");
        // 删除所有监听
        getApplication().removeEventListener(this);
    }

    @Override
    public void performed(Event<String> event) {
        Log.i(TAG, "performed: " + event.getType());
        // Each case casts to the event subclass the library sends for that type string; unlisted
        // types fall through to default and are ignored.
        switch (event.getType()) {
            case "com.telink.bluetooth.light.EVENT_LE_SCAN":  // 扫描
                this.onLeScan((LeScanEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_LE_SCAN_TIMEOUT":
                this.onLeScanTimeout((LeScanEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_LE_SCAN_COMPLETED":
                this.onLeScanCompleted((LeScanEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_STATUS_CHANGED":
                this.onDeviceStatusChanged((DeviceEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_UPDATE_COMPLETED":
                this.onMeshUpdateCompleted((MeshEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_ERROR":
                this.onMeshEvent((MeshEvent) event);
                break;
            default:
                break;
        }
    }

    /**
     * 扫描指定时间的 mesh 网络设备
     */
    public void startScan(int delay, int timeout) {
        Log.i(TAG, "startScan: delay:" + delay + " timeout:" + timeout);
        // 经过一段时间的延迟后进行扫描
        mHandler.removeMessages(START_SCAN);

        // The timeout rides in msg.obj as a boxed Integer and is unboxed in MHandler; the delay is
        // in milliseconds.
        Message msg = mHandler.obtainMessage(START_SCAN, timeout);
        mHandler.sendMessageDelayed(msg, delay);
    }

    /**
     * 扫描出厂 mesh 中的设备，用于入网
     */
    private void scan(int timeout) {
        // No scan is started here unless checkNetworkLocationAccess returns true.
        if (checkNetworkLocationAccess()) {
            sendLeScanPermissionCheckEvent();
            Log.i(TAG, "scan: timeout: " + timeout);

            LeScanParameters params = LeScanParameters.create();
            params.setMeshName(factoryName);  // 数据匹配 mesh 的名称（出厂 mesh 名称）

            params.setOutOfMeshName("out_of_mesh");
            // The timeout is given in seconds here, unlike the millisecond delay passed to
            // startScan.
            params.setTimeoutSeconds(timeout);
            params.setScanMode(false);
            TelinkLightService.Instance().startScan(params);
        }
    }

    /**
     * 扫描每一个device
     *
     * @param event
     */
    private void onLeScan(LeScanEvent event) {
        Log.i(TAG, "onLeScan: deviceInfo:" + event.getArgs());
        DeviceInfo deviceInfo = event.getArgs();

        sendLeScanEvent(deviceInfo);
    }

    /**
     * 将设备从出厂 mesh 更新到新的 mesh 网络
     */
    private void updateMesh(DeviceInfo... deviceInfos) {
        LeUpdateParameters params = Parameters.createUpdateParameters();

        // Devices are reached under the factory name and password and rewritten to the configured
        // mesh name and password, and every device in deviceInfos gets the same new credentials.
        params.setOldMeshName(factoryName);
        params.setOldPassword(factoryPassword);
        params.setNewMeshName(meshName);
        params.setNewPassword(meshPassword);

        // 配置入网设备信息
        params.setUpdateDeviceList(deviceInfos);

        // The update timeout is fixed at 12 seconds, whatever timeout the scan used.
        params.set("com.telink.bluetooth.light.PARAM_TIMEOUT_SECONDS", 12);
        TelinkLightService.Instance().idleMode(true);
        TelinkLightService.Instance().updateMesh(params);
    }

    public void updateMesh(ReadableArray array) {
        ArrayList<DeviceInfo> list = new ArrayList<>();
        // Each map is converted by getDeviceInfoFromMap in array order; an empty array yields an
        // empty device list, which is still passed on to the update.
        for (int i = 0; i < array.size(); i++) {
            // 遍历 maps
            ReadableMap map = array.getMap(i);
            DeviceInfo deviceInfo = getDeviceInfoFromMap(map);
            list.add(deviceInfo);
        }
        updateMesh(list.toArray(new DeviceInfo[list.size()]));
    }

    /**
     * 扫描超时
     */
    private void onLeScanTimeout(LeScanEvent event) {
        Log.i(TAG, "onLeScanTimeout: event:" + event);
        // leScan timeout
        sendLeScanTimeoutEvent();
    }

    /**
     * 扫描完成
     *
     * @param event
     */
    private void onLeScanCompleted(LeScanEvent event) {
        Log.i(TAG, "onLeScanCompleted: event:" + event);
        // leScan completed
        sendLeScanCompletedEvent();
    }

    // status changed
    private void onDeviceStatusChanged(DeviceEvent event) {
        DeviceInfo deviceInfo = event.getArgs();
        Log.i(TAG, "onDeviceStatusChanged: deviceInfo:" + deviceInfo);
        // Only statuses 10 and 12 are forwarded, both through the same send call; every other
        // status is logged and then dropped.
        switch (deviceInfo.status) {
            case 10:
                sendDeviceStatusChangedEvent(deviceInfo);
                break;
            case 12:
                sendDeviceStatusChangedEvent(deviceInfo);
                break;
            default:
                break;
        }
    }

    private void onMeshUpdateCompleted(MeshEvent event) {
        // mesh updated completed
        Log.i(TAG, "onMeshUpdateCompleted: event:" + event);
        sendMeshUpdateCompletedEvent();
    }

    private void onMeshEvent(MeshEvent event) {
        // mesh error
        Log.i(TAG, "onMeshEvent: event:" + event);
        sendMeshErrorEvent();
    }


    /**
     * Holds the scanner through a WeakReference, so the handler does not by itself keep it
     * reachable; a START_SCAN message calls scan with the timeout carried in msg.obj.
     */
    private static class MHandler extends Handler {
        private WeakReference<NativeMeshScanner> ref = null;

        MHandler(NativeMeshScanner scanner) {
            ref = new WeakReference<>(scanner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case START_SCAN:
                    ref.get().scan((int) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }
}
