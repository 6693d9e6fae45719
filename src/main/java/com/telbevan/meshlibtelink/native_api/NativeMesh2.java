/*
 * Bridges a React Native layer to the Telink light service as a process-wide singleton. doInit
 * stores the mesh and factory credentials on every call. On its first run it starts the service
 * and registers three kinds of listener: library events, system Bluetooth state broadcasts and
 * local notification broadcasts. Library events reach performed and are passed on through the
 * inherited send* methods, while the Bluetooth receiver and the service-connected event both lead
 * to autoConnect with the stored credentials. destroy, or a service disconnect, removes the
 * registrations and clears isInitialized, so the next doInit registers everything again.
 */
package com.telbevan.meshlibtelink.native_api;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.telbevan.meshlibtelink.TelinkLightService;
import com.telink.bluetooth.LeBluetooth;
import com.telink.bluetooth.TelinkLog;
import com.telink.bluetooth.event.DeviceEvent;
import com.telink.bluetooth.event.LeScanEvent;
import com.telink.bluetooth.event.MeshEvent;
import com.telink.bluetooth.event.NotificationEvent;
import com.telink.bluetooth.event.ServiceEvent;
import com.telink.bluetooth.light.DeviceInfo;
import com.telink.bluetooth.light.LeAutoConnectParameters;
import com.telink.bluetooth.light.LeRefreshNotifyParameters;
import com.telink.bluetooth.light.LeScanParameters;
import com.telink.bluetooth.light.LeUpdateParameters;
import com.telink.bluetooth.light.Manufacture;
import com.telink.bluetooth.light.NotificationInfo;
import com.telink.bluetooth.light.OnlineStatusNotificationParser;
import com.telink.bluetooth.light.Parameters;
import com.telink.util.Event;
import com.telink.util.EventListener;

import java.util.ArrayList;
import java.util.List;

public class NativeMesh2 extends BaseNativeMesh implements EventListener<String> {
    /**
     * Volatile so a reference published inside the synchronized block in getInstance is seen fully
     * built by other threads; getInstance takes the class lock on every call, not only the first.
     */
    private static volatile NativeMesh2 mInstance;
    private static final String TAG = "NativeMesh";
    /**
     * Guards the one-time setup in doInit; only destroy, directly or through a service disconnect,
     * sets it back to false.
     */
    private volatile boolean isInitialized = false;
    /**
     * Assigned only on doInit's first pass, so startScan called before doInit has no handler to
     * post to.
     */
    private Handler mHandler;
    /**
     * Read when the delayed scan runs, not when it is posted: startScan(1000, 5) then
     * startScan(1000, 20) within that second makes both scans use 20.
     */
    private int mTimeout;
    private NotificationReceiver notificationReceiver;

    private NativeMesh2() {
    }

    public static NativeMesh2 getInstance() {
        synchronized (NativeMesh2.class) {
            if (mInstance == null) {
                mInstance = new NativeMesh2();
            }
        }
        return mInstance;
    }

    /**
     * The credentials are replaced on every call, so a repeat call with new names changes what
     * later autoConnect, startScan and updateMesh use, while the service start and registrations
     * happen only once; returns this so calls can be chained.
     */
    public NativeMesh2 doInit(String meshName, String meshPassword, String factoryName, String factoryPassword) {
        Log.i(TAG, "doInit: isInitialized:" + isInitialized);
        this.setMesh(meshName, meshPassword);
        this.setMeshFactory(factoryName, factoryPassword);
        if (!isInitialized) {
            // Set before the setup steps rather than after them.
            isInitialized = true;
            getApplication().doInit();
            getApplication().startLightService(TelinkLightService.class);
            registerBluetoothReceiver();
            registerEventListeners();
            registerNotificationReceiver();
            // new Handler() binds to the calling thread's Looper, so the first doInit must run on
            // a thread that has one; Android throws otherwise.
            mHandler = new Handler();
        }
        return this;
    }

    public void setVenderID(int vendorId) {
        // Sets the vendor id on the library's shared default Manufacture object, not on this
        // instance.
        Manufacture.getDefault().setVendorId(vendorId);
    }

    public void autoConnect() {
        // Uses whatever mesh name and password the most recent doInit stored.
        autoConnect(this.meshName, this.meshPassword);
    }

    /**
     * Becomes true only when a status-3 (logged as login) report arrives; the connecting,
     * auto-connect, offline, error and Bluetooth-state handlers each set it back to false.
     */
    private volatile boolean isConnected = false;

    private void autoConnect(String mesh, String password) {
        Log.d(TAG, "test autoConnect: mesh:" + mesh + " password:" + password);
        //auto connect, unless the service is already in auto-connect mode (8)
        if (TelinkLightService.Instance() != null) {
            if (TelinkLightService.Instance().getMode() != 8) {
                LeAutoConnectParameters connectParams = Parameters.createAutoConnectParameters();
                connectParams.setMeshName(mesh);
                connectParams.setPassword(password);
                connectParams.autoEnableNotification(true);
                // A connect attempt under these parameters is limited to 10 seconds.
                connectParams.setTimeoutSeconds(10);
                TelinkLightService.Instance().autoConnect(connectParams);
                Log.i(TAG, "autoConnect: TelinkLightService autoConnect");
                showToast("Auto connect ");
            }
            // Runs outside the mode check, so refresh notify is requested again even when
            // auto-connect is already active.
            this.enabledAutoRefreshNotify();
        }
    }

    /**
     * delay is in milliseconds (Handler.postDelayed) and timeout in seconds; for example
     * startScan(500, 10) begins a 10-second scan half a second after the call.
     */
    public void startScan(int delay, int timeout) {
        // scan
        mTimeout = timeout;
        //delay to make sure bluetooth is enabled complete
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i("NativeMesh", "run: startScan: " + meshName);
                LeScanParameters params = LeScanParameters.create();
                params.setMeshName(meshName);
                // The scan carries both names: the configured mesh name and, as the out-of-mesh
                // name, the factory name that updateMesh later moves nodes away from.
                params.setOutOfMeshName(factoryName);
                params.setTimeoutSeconds(mTimeout);
                params.setScanMode(true);
                // Unlike autoConnect, this does not check the service instance for null.
                TelinkLightService.Instance().startScan(params);
            }
        }, delay);
    }

    public boolean isBleSupported() {
        return LeBluetooth.getInstance().isSupport(getApplication());
    }

    public void enableBluetooth() {
        LeBluetooth.getInstance().enable(getApplication());
    }

    public boolean isBluetoothEnabled() {
        return LeBluetooth.getInstance().isEnabled();
    }

    /**
     * Each type registered here has a matching case in performed; a type left off this list never
     * reaches that switch.
     */
    public void registerEventListeners() {
        getApplication().addEventListener("com.telink.bluetooth.light.EVENT_SERVICE_CONNECTED",
                this);
        getApplication().addEventListener("com.telink.bluetooth.light.EVENT_SERVICE_DISCONNECTED",
                this);
        getApplication().addEventListener("com.telink.bluetooth.light.EVENT_STATUS_CHANGED", this);
        getApplication().addEventListener(
                "com.telink.bluetooth.light.EVENT_ONLINE_STATUS", this);
        getApplication().addEventListener("com.telink.bluetooth.light.EVENT_OFFLINE",
                this);
        getApplication().addEventListener("com.telink.bluetooth.light.EVENT_ERROR", this);
        getApplication().addEventListener("com.telink.bluetooth.light.EVENT_LE_SCAN", this);
        getApplication().addEventListener("com.telink.bluetooth.light.EVENT_LE_SCAN_TIMEOUT",
                this);
        getApplication().addEventListener("com.telink.bluetooth.light.EVENT_LE_SCAN_COMPLETED",
                this);
        getApplication().addEventListener("com.telink.bluetooth.light.EVENT_UPDATE_COMPLETED",
                this);
    }

    /**
     * Undoes the three registrations from doInit; Context.unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered, so this belongs after a
     * doInit.
     */
    public void unregisterEventListeners() {
        getApplication().removeEventListener(this);
        unregisterBluetoothReceiver();
        unregisterNotificationReceiver();
    }

    public void sendCommandNoResponse(int ops, int devAddress, ReadableArray readableArray) {
        // ops is narrowed to a byte, which keeps only its low 8 bits: 464 (0x1D0) is sent as 0xD0,
        // the byte value -48.
        TelinkLightService.Instance().sendCommandNoResponse((byte) ops, devAddress, getByteArrayFromReadableArray(readableArray));
    }

    public void sendCommandNoResponseImmediate(int ops, int devAddress, ReadableArray readableArray) {
        TelinkLightService.Instance().sendCommandNoResponseImmediate((byte) ops, devAddress, getByteArrayFromReadableArray(readableArray));
    }

    /**
     * Nodes still using the factory name and password are given the mesh name and password stored
     * by doInit.
     */
    private void updateMesh(DeviceInfo... deviceInfos) {
        LeUpdateParameters params = Parameters.createUpdateParameters();
        params.setOldMeshName(factoryName);
        params.setOldPassword(factoryPassword);
        params.setNewMeshName(meshName);
        params.setNewPassword(meshPassword);
        params.setUpdateDeviceList(deviceInfos);
        TelinkLightService.Instance().updateMesh(params);
    }

    /**
     * 将设备从出厂mesh更新到当前mesh
     *
     * @param readableArray
     */
    public void updateMesh(ReadableArray readableArray) {
        // Each element must be a map that getDeviceInfoFromMap can turn into a DeviceInfo; an
        // empty array passes an empty device list to the service.
        ArrayList<DeviceInfo> deviceInfos = new ArrayList<>();
        for (int i = 0; i < readableArray.size(); i++) {
            ReadableMap map = readableArray.getMap(i);
            deviceInfos.add(getDeviceInfoFromMap(map));
        }
        updateMesh(deviceInfos.toArray(new DeviceInfo[deviceInfos.size()]));
    }

    private void enabledAutoRefreshNotify() {
        //enable auto refresh notify
        if (TelinkLightService.Instance() != null) {
            LeRefreshNotifyParameters refreshNotifyParams = Parameters.createRefreshNotifyParameters();
            // Two refresh repeats, 2000 apart (units as defined by the library), are requested
            // whenever autoConnect gets as far as this call.
            refreshNotifyParams.setRefreshRepeatCount(2);
            refreshNotifyParams.setRefreshInterval(2000);
            TelinkLightService.Instance().autoRefreshNotify(refreshNotifyParams);
        }
    }

    private void disabledAutoRefreshNotify() {
        TelinkLightService.Instance().disableAutoRefreshNotify();
    }

    public void updateNotification(ReadableArray readableArray) {
        byte[] data = getByteArrayFromReadableArray(readableArray);
        TelinkLightService.Instance().updateNotification(data);
    }

    public void updateNotification() {
        // The no-argument form leaves the payload to the service, unlike the overload above that
        // sends caller-supplied bytes.
        TelinkLightService.Instance().updateNotification();
    }

    public void idleMode(boolean disconnect) {
        TelinkLightService.Instance().idleMode(disconnect);
    }

    public void destroy() {
        // Only the registrations and the flag are reset; the singleton, the running service and
        // the handler stay, and a later doInit starts the service and registers again.
        unregisterEventListeners();
        this.isInitialized = false;
    }


    @Override
    public void performed(Event<String> event) {
        // Each cast assumes the library sends the matching event subclass for that type string;
        // any type without a case is ignored.
        switch (event.getType()) {
            case "com.telink.bluetooth.light.EVENT_SERVICE_CONNECTED":
                this.onServiceConnected((ServiceEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_SERVICE_DISCONNECTED":
                this.onServiceDisconnected((ServiceEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_ONLINE_STATUS":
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

            case "com.telink.bluetooth.light.EVENT_LE_SCAN":
                onLeScan((LeScanEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_LE_SCAN_TIMEOUT":
                onLeScanTimeout((LeScanEvent) event);
                break;

            case "com.telink.bluetooth.light.EVENT_LE_SCAN_COMPLETED":
                onLeScanCompleted((LeScanEvent) event);
                break;

            case "com.telink.bluetooth.light.EVENT_UPDATE_COMPLETED":
                onMeshUpdateCompleted((MeshEvent) event);
                break;
        }
    }

    /**
     * 设备状态更新
     *
     * @param event
     */
    private void onOnlineStatusNotify(final NotificationEvent event) {
        TelinkLog.d("Thread ID : " + Thread.currentThread().getId());
        // Parsing can return null, and the null and size checks cover it. The address is only
        // logged; nothing is forwarded.
        List<OnlineStatusNotificationParser.DeviceNotificationInfo> notificationInfoList = (List<OnlineStatusNotificationParser.DeviceNotificationInfo>) event.parse();
        if (notificationInfoList != null && notificationInfoList.size() > 0) {
            Log.d("onOnlineStatusNotify", "---notificationInfo--" + notificationInfoList.size());
            for (OnlineStatusNotificationParser.DeviceNotificationInfo notificationInfo : notificationInfoList) {
                Log.d("onOnlineStatusNotify", "notificationInfo --meshAddress- " + notificationInfo.meshAddress);
            }
        }
    }

    /**
     * 设备状态更新
     *
     * @param event
     */
    private void onDeviceStatusChanged(DeviceEvent event) {
        DeviceInfo deviceInfo = event.getArgs();
        // The case labels follow the log text: 3 is login, 0 connecting and 4 auto-connect, and
        // each of these is forwarded; 10 is only logged, and any other status is dropped without a
        // forward or a flag change.
        switch (deviceInfo.status) {
            case 3:
                Log.d(TAG, "test onDeviceStatusChanged: STATUS_LOGIN deviceInfo:" + deviceInfo);
                this.sendDeviceStatusChangedEvent(deviceInfo);
                // The event is forwarded before the flag changes, in this case and the two below.
                this.isConnected = true;
                break;
            case 0:
                Log.d(TAG, "test onDeviceStatusChanged: STATUS_CONNECTING deviceInfo:" + deviceInfo);
                this.sendDeviceStatusChangedEvent(deviceInfo);
                this.isConnected = false;
                break;
            case 4:
                Log.d(TAG, "test onDeviceStatusChanged: autoConnect deviceInfo:" + deviceInfo);
                this.sendDeviceStatusChangedEvent(deviceInfo);
                this.isConnected = false;
                break;
            case 10:
                Log.i(TAG, "onDeviceStatusChanged: deviceInfo:" + deviceInfo);
                break;
        }
    }

    /**
     * mesh离线
     *
     * @param event
     */
    private void onMeshOffline(MeshEvent event) {
        Log.d(TAG, "test onMeshOffline: :");
        this.sendMeshOfflineEvent();
        this.isConnected = false;
    }

    /**
     * mesh错误
     *
     * @param event
     */
    private void onMeshError(MeshEvent event) {
        Log.d(TAG, "test onMeshError: :");
        this.sendMeshErrorEvent();
        this.isConnected = false;
    }

    /**
     * 服务连接成功
     *
     */
    private void onServiceConnected(ServiceEvent event) {
        Log.i(TAG, "onServiceConnected: ");
        // Connecting to the service starts an auto-connect with the stored credentials, so callers
        // need no separate connect call after doInit.
        this.autoConnect();
    }

    private void onServiceDisconnected(ServiceEvent event) {
        // A service disconnect unregisters the listeners and receivers and clears the flag, as
        // destroy does, so the next doInit registers them once again.
        this.destroy();
    }

    /**
     * 搜索到设备
     *
     * @param event
     */
    private void onLeScan(LeScanEvent event) {
        Log.i("NativeMesh", "onLeScan: deviceInfo:" + event.getArgs());
        DeviceInfo deviceInfo = event.getArgs();
        // Each found device is forwarded as it arrives; timeout and completion are reported by the
        // two handlers that follow.
        sendLeScanEvent(deviceInfo);
    }

    private void onLeScanTimeout(LeScanEvent event) {
        Log.i(TAG, "onLeScanTimeout: event:" + event);
        sendLeScanTimeoutEvent();
    }

    private void onLeScanCompleted(LeScanEvent event) {
        Log.i(TAG, "onLeScanCompleted: event:" + event);
        sendLeScanCompletedEvent();
    }

    private void onMeshUpdateCompleted(MeshEvent meshEvent) {
        Log.i(TAG, "onMeshUpdateCompleted: event:" + meshEvent);
        sendMeshUpdateCompletedEvent();
    }

    private void registerBluetoothReceiver() {
        // Registered on the application context, so system Bluetooth state broadcasts arrive here,
        // unlike the notification receiver, which only sees in-process local broadcasts.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.setPriority(999);
        getApplication().registerReceiver(mReceiver, filter);
    }

    private void unregisterBluetoothReceiver() {
        getApplication().unregisterReceiver(mReceiver);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing extra defaults to 0, which matches neither STATE_ON nor STATE_OFF, so
                // the intent is ignored.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        Log.d(TAG, "蓝牙开启");
                        sendBtStatusEvent("enabled");
                        // On Bluetooth on, the bridge is told first, then the service goes idle
                        // with disconnect before a fresh auto-connect with the stored credentials.
                        TelinkLightService.Instance().idleMode(true);
                        isConnected = false;
                        autoConnect();
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        Log.d(TAG, "蓝牙关闭");
                        // Turning Bluetooth off only reports and clears the flag; nothing
                        // reconnects until it comes back on.
                        sendBtStatusEvent("disabled");
                        isConnected = false;
                        break;

                }
            }
        }
    };


    public void registerNotificationReceiver() {
        // A new receiver object is created on every call, and unregisterNotificationReceiver
        // removes only the one stored most recently.
        this.notificationReceiver = new NotificationReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.telink.bluetooth.light.ACTION_NOTIFICATION");
        LocalBroadcastManager.getInstance(this.reactContext).registerReceiver(this.notificationReceiver, filter);
    }

    public void unregisterNotificationReceiver() {
        // Uses the same reactContext-based LocalBroadcastManager as registration, so both must see
        // the same context.
        LocalBroadcastManager.getInstance(this.reactContext).unregisterReceiver(this.notificationReceiver);
    }

    private void showToast(final String msg) {
        Toast.makeText(getApplication(), msg, Toast.LENGTH_SHORT).show();
    }

    /*数据处理*/
    class NotificationReceiver extends BroadcastReceiver {

        public NotificationReceiver() {
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {

            switch (intent.getAction()) {
                case "com.telink.bluetooth.light.ACTION_NOTIFICATION":

                    // The NotificationInfo parcel sent with the broadcast is logged and passed on
                    // unchanged as a bridge event.
                    NotificationInfo notifyInfo = intent.getParcelableExtra("com.telink.bluetooth.light.EXTRA_NOTIFY");
                    Log.i("NativeMesh", "ACTION_NOTIFICATION:" + notifyInfo.toString());
                    sendNotificationEvent(notifyInfo);

                    break;

            }
        }
    }
}
