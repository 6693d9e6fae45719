/*
 * Process-wide singleton that drives the Telink mesh service for the React Native module. doInit
 * stores the mesh credentials on every call, but only on the first call does it initialize the
 * SDK, start TelinkLightService, register a Bluetooth state receiver and the SDK event listeners,
 * and create the handler used for delayed scans. SDK events arrive in performed, which dispatches
 * them by type to handlers that update isConnected and forward status, offline and error events to
 * JavaScript through the base class. When Bluetooth turns on, the service is first put in idle
 * mode and then reconnected with the stored credentials. startScan needs the handler that doInit
 * creates, so doInit must run first.
 */
package com.telbevan.meshlibtelink.native_api;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.react.bridge.ReadableArray;
import com.telbevan.meshlibtelink.TelinkLightService;
import com.telink.bluetooth.LeBluetooth;
import com.telink.bluetooth.TelinkLog;
import com.telink.bluetooth.event.DeviceEvent;
import com.telink.bluetooth.event.MeshEvent;
import com.telink.bluetooth.event.NotificationEvent;
import com.telink.bluetooth.event.ServiceEvent;
import com.telink.bluetooth.light.DeviceInfo;
import com.telink.bluetooth.light.LeAutoConnectParameters;
import com.telink.bluetooth.light.LeRefreshNotifyParameters;
import com.telink.bluetooth.light.LeScanParameters;
import com.telink.bluetooth.light.Manufacture;
import com.telink.bluetooth.light.OnlineStatusNotificationParser;
import com.telink.bluetooth.light.Parameters;
import com.telink.util.Event;
import com.telink.util.EventListener;

import java.lang.ref.WeakReference;
import java.util.List;

public class NativeMesh extends BaseNativeMesh implements EventListener<String> {
    private static final String TAG = "NativeMesh";
    /**
     * The `what` code of the delayed scan message that MHandler turns into a scan call.
     */
    private static final int START_SCAN = 100;

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile NativeMesh mInstance;
    private MHandler mHandler;
    private int mTimeout;

    /**
     * Guards the one-time setup in doInit; destroy clears it so that the next doInit runs the
     * setup again.
     */
    private volatile boolean isInitialized = false;
    /**
     * Set true only when a device reports status 3. It is cleared when Bluetooth turns off or on,
     * and on mesh offline, mesh error and service disconnection.
     */
    private volatile boolean isConnected = false;

    private long startTime;

    private NativeMesh() {

    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second null
     * check stops two threads from each creating one.
     */
    public static NativeMesh getInstance() {
        if (mInstance == null) {
            synchronized (NativeMesh.class) {
                if (mInstance == null) {
                    mInstance = new NativeMesh();
                }
            }
        }
        return mInstance;
    }

    public NativeMesh doInit(String meshName, String meshPassword) {
        Log.i(TAG, "doInit: isInitialized:" + isInitialized);
        // Runs before the guard, so a later doInit call can change the mesh credentials without
        // repeating the setup.
        setMesh(meshName, meshPassword);
        if (!isInitialized) {
            isInitialized = true;
            getApplication().doInit();
            // 启动tlsr_mesh service
            getApplication().startLightService(TelinkLightService.class);
            registerBluetoothReceiver();
            // Calls enabledAutoRefreshNotify, which does nothing while
            // TelinkLightService.Instance() is still null.
            registerEventListeners();
            // Handler() uses the Looper of the calling thread, so doInit must run on a thread that
            // has one; startScan depends on this field.
            mHandler = new MHandler(this);
        }
        return this;
    }

    /**
     * 注册蓝牙状态变化广播接收器
     */
    private void registerBluetoothReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Priority 999 is a request to receive the broadcast early; it matters only for ordered
        // broadcasts.
        filter.setPriority(999);
        // Registered on the application context; destroy unregisters the same mReceiver instance.
        getApplication().registerReceiver(mReceiver, filter);
    }

    private void unregisterBluetoothReceiver() {
        getApplication().unregisterReceiver(mReceiver);
    }

    /**
     * 广播接收器，监听蓝牙开启状态
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // The default of 0 matches neither STATE_OFF (10) nor STATE_ON (12), so a missing
                // extra falls to the default branch and is ignored.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        Log.d(TAG, "\u84dd\u7259\u5173\u95ed");
                        sendBtStatusEvent("disabled");
                        isConnected = false;
                        TelinkLightService.Instance().idleMode(true);
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Log.d(TAG, "\u84dd\u7259\u5f00\u542f");
                        sendBtStatusEvent("enabled");
                        // 切断当前可能存在的连接
                        TelinkLightService.Instance().idleMode(true);
                        isConnected = false;
                        // 自动重连
                        autoConnect(null);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Uses the credentials last stored by setMesh, so it reconnects to whatever mesh doInit or
     * setMesh configured most recently.
     */
    public void autoConnect(String addr) {
        autoConnect(meshName, meshPassword, addr);
    }

    private void autoConnect(String mesh, String password, String addr) {
        Log.d(TAG, "test autoConnect: mesh:" + mesh);
        // When both location providers are off, no connection is tried; the only effect is the
        // LE_SCAN_NETWORK_LOCATION_DISABLED event.
        if (checkNetworkLocationAccess()) {
            sendLeScanPermissionCheckEvent();
            if (TelinkLightService.Instance() != null) {
                // 8: 自动连接mesh模式
                if (TelinkLightService.Instance().getMode() != 8) {
                    LeAutoConnectParameters connectParams = Parameters.createAutoConnectParameters();
                    connectParams.setMeshName(mesh);
                    connectParams.setPassword(password);
                    connectParams.autoEnableNotification(true);
                    connectParams.setTimeoutSeconds(10);
                    // Both null and "" select no specific MAC, so callers can pass either to
                    // connect to any node.
                    if (TextUtils.isEmpty(addr)) {
                        connectParams.setConnectMac(null);
                    } else {
                        connectParams.setConnectMac(addr);
                    }
                    TelinkLightService.Instance().autoConnect(connectParams);
                    Log.i(TAG, "autoConnect: TelinkLightService autoConnect");
                }
                enabledAutoRefreshNotify();
            }
        }
    }

    /**
     * delay is in milliseconds and timeout in seconds; the timeout is boxed into msg.obj. For
     * example, startScan(500, 10) starts a 10-second scan about 0.5 s later.
     */
    public void startScan(int delay, int timeout) {
        Message message = mHandler.obtainMessage(START_SCAN, timeout);
        mHandler.sendMessageDelayed(message, delay);
    }

    private void scan(int timeout) {
        if (checkNetworkLocationAccess()) {
            sendLeScanPermissionCheckEvent();
            LeScanParameters params = LeScanParameters.create();
            // Scans for devices advertising the factory mesh name, that is, nodes that have not
            // yet been given the configured mesh credentials.
            params.setMeshName(factoryName);
            params.setOutOfMeshName("out_of_mesh");
            params.setTimeoutSeconds(timeout);
            params.setScanMode(false);
            TelinkLightService.Instance().startScan(params);
        }
    }

    /**
     * Changes the SDK-wide default Manufacture, so the new vendor ID affects every later SDK
     * operation in the process.
     */
    public void setVendorId(int vendorId) {
        Manufacture.getDefault().setVendorId(vendorId);
    }

    public boolean isBleSupported() {
        return LeBluetooth.getInstance().isSupport(getApplication());
    }

    /**
     * 打开蓝牙
     */
    public void enableBluetooth() {
        LeBluetooth.getInstance().enable(getApplication());
    }

    /**
     * 蓝牙开启状态
     */
    public boolean isBluetoothEnabled() {
        // Short-circuits: the adapter state is read only when BLE is supported.
        return isBleSupported() && LeBluetooth.getInstance().isEnabled();
    }

    /**
     * 连接状态
     */
    public boolean isBridgeConnected() {
        return TelinkLightService.Instance().isBridgeConnected();
    }

    /**
     * Subscribes this object to five SDK event types, all of which performed handles; it also
     * starts the periodic notify refresh.
     */
    public void registerEventListeners() {
        getApplication().addEventListener("com.telink.bluetooth.light.EVENT_STATUS_CHANGED", this);
        getApplication().addEventListener("com.telink.bluetooth.light.EVENT_ONLINE_STATUS", this);
        getApplication().addEventListener("com.telink.bluetooth.light.EVENT_SERVICE_CONNECTED", this);
        getApplication().addEventListener("com.telink.bluetooth.light.EVENT_OFFLINE", this);
        getApplication().addEventListener("com.telink.bluetooth.light.EVENT_ERROR", this);
        enabledAutoRefreshNotify();
    }

    /**
     * removeEventListener(this) drops this listener for every event type at once, and the notify
     * refresh is then turned off.
     */
    public void unregisterEventListeners() {
        getApplication().removeEventListener(this);
        disabledAutoRefreshNotify();
    }

    /**
     * Asks the lights to refresh their notify data twice, 2000 ms apart; this is skipped while the
     * service is not yet available.
     */
    private void enabledAutoRefreshNotify() {
        LeRefreshNotifyParameters refreshNotifyParams = Parameters.createRefreshNotifyParameters();
        // repeat 2 times
        refreshNotifyParams.setRefreshRepeatCount(2);
        // interval 2000 millis
        refreshNotifyParams.setRefreshInterval(2000);
        if (TelinkLightService.Instance() != null)
            TelinkLightService.Instance().autoRefreshNotify(refreshNotifyParams);
    }

    private void disabledAutoRefreshNotify() {
        TelinkLightService.Instance().disableAutoRefreshNotify();
    }

    /**
     * custom notification data to light
     *
     * @param readableArray custom notification data
     */
    public void updateNotification(ReadableArray readableArray) {
        // Each int from JavaScript is cut to one byte by getByteArrayFromReadableArray, so only
        // values 0 to 255 or -128 to 127 pass through unchanged.
        TelinkLightService.Instance().updateNotification(getByteArrayFromReadableArray(readableArray));
    }

    /**
     * custom notification data to light
     */
    public void updateNotification() {
        TelinkLightService.Instance().updateNotification();
    }

    /**
     * idle mode
     *
     * @param logout ( true: logout mesh)
     */
    public void idleMode(boolean logout) {
        TelinkLightService.Instance().idleMode(logout);
    }

    /**
     * Disconnect
     */
    public void disconnect() {
        TelinkLightService.Instance().disconnect();
    }

    /**
     * Only removes the Bluetooth receiver and clears isInitialized; it does not remove the SDK
     * event listeners or stop the service.
     */
    public void destroy() {
        unregisterBluetoothReceiver();
        isInitialized = false;
    }

    @Override
    public void performed(Event<String> event) {
        // Dispatches on the same type strings that registerEventListeners subscribed to; each case
        // casts the event to the subclass that the type carries.
        switch (event.getType()) {
            case "com.telink.bluetooth.light.EVENT_ONLINE_STATUS"://接收到灯的notify
                this.onOnlineStatusNotify((NotificationEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_STATUS_CHANGED":
                this.onDeviceStatusChanged((DeviceEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_OFFLINE":
                this.onMeshOffline((MeshEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_ERROR":
                this.onMeshError((MeshEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_SERVICE_CONNECTED":
                this.onServiceConnected((ServiceEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_SERVICE_DISCONNECTED":
                this.onServiceDisconnected((ServiceEvent) event);
                break;
            default:
                break;
        }
    }

    /**
     * Only logs the parsed notifications; nothing is forwarded to JavaScript.
     */
    private void onOnlineStatusNotify(NotificationEvent event) {
        TelinkLog.d("Thread ID : " + Thread.currentThread().getId());
        // parse may return null or an empty list; both cases are skipped by the check below.
        List<OnlineStatusNotificationParser.DeviceNotificationInfo> notificationInfoList = (List<OnlineStatusNotificationParser.DeviceNotificationInfo>) event.parse();

        if (notificationInfoList != null && notificationInfoList.size() > 0) {
            Log.d("onOnlineStatusNotify", "---notificationInfo--" + notificationInfoList.size());
            for (OnlineStatusNotificationParser.DeviceNotificationInfo notificationInfo : notificationInfoList) {
                Log.d("onOnlineStatusNotify", "notificationInfo --meshAddress- " + notificationInfo.meshAddress);
            }
        }
    }

    private void onDeviceStatusChanged(DeviceEvent event) {
        DeviceInfo deviceInfo = event.getArgs();
        // 3: 已登录
        isConnected = (deviceInfo.status == 3);

        switch (deviceInfo.status) {
            case 0:
                Log.d(TAG, "test onDeviceStatusChanged: STATUS_CONNECTING deviceInfo:" + deviceInfo);
                sendDeviceStatusChangedEvent(deviceInfo);
                break;
            case 3:
                Log.d(TAG, "test onDeviceStatusChanged: STATUS_LOGIN deviceInfo:" + deviceInfo);
                // 将deviceInfo属性转化为WritableMap，以便发送到RN层
                sendDeviceStatusChangedEvent(deviceInfo);
                // After a login in auto-connect mode (8), the notify refresh is enabled again so
                // that the lights keep reporting their state.
                if (TelinkLightService.Instance().getMode() == 8)
                    enabledAutoRefreshNotify();
                break;
            case 4:
                Log.d(TAG, "test onDeviceStatusChanged: autoConnect deviceInfo:" + deviceInfo);
                sendDeviceStatusChangedEvent(deviceInfo);
                break;
            // Status 10 is only logged and is not forwarded; every status not listed here is
            // dropped without a log.
            case 10:
                Log.i(TAG, "onDeviceStatusChanged: deviceInfo:" + deviceInfo);
                break;
            default:
                break;
        }

    }

    /**
     * Emits OFFLINE first and then clears the connection flag.
     */
    private void onMeshOffline(MeshEvent event) {
        Log.d(TAG, "test onMeshOffline: :");
        sendMeshOfflineEvent();
        isConnected = false;
    }

    /**
     * Emits ERROR first and then clears the connection flag, just as onMeshOffline does.
     */
    private void onMeshError(MeshEvent event) {
        Log.d(TAG, "test onMeshError: :");
        sendMeshErrorEvent();
        isConnected = false;
    }

    private void onServiceConnected(ServiceEvent event) {
        Log.i(TAG, "onServiceConnected: ");
    }

    private void onServiceDisconnected(ServiceEvent event) {
        isConnected = false;
    }

    /**
     * Static, and it holds NativeMesh through a WeakReference, so pending delayed messages do not
     * keep a strong reference to the singleton.
     */
    private static class MHandler extends Handler {
        private WeakReference<NativeMesh> ref = null;

        MHandler(NativeMesh nativeMesh) {
            ref = new WeakReference<>(nativeMesh);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case START_SCAN:
                    // Unboxes the Integer that startScan stored in msg.obj and passes it on as the
                    // scan timeout in seconds.
                    ref.get().scan((int) msg.obj);
                default:
                    break;
            }

        }
    }

    /**
     * Shows a short toast built on the application context, so no Activity reference is needed.
     */
    private void showToast(String msg) {
        Toast.makeText(getApplication(), msg, Toast.LENGTH_SHORT).show();
    }
}
