/*
 * Drives a firmware update of one mesh device on behalf of a React Native bridge. It reads a
 * firmware image into memory, finds the device by MAC through a mesh-name-filtered scan, connects,
 * logs in with the mesh name and password, queries version and OTA state, and then hands the image
 * to the Telink service. Progress is steered by the shared `mode` field and by Telink bus events
 * that arrive in performed, while Runnables posted on a main-looper Handler supply retries and
 * fallbacks. doInit must run before startMeshOTA because it creates that Handler, and
 * addEventListener must be called so connection and notification events arrive.
 */
package com.telbevan.meshlibtelink.native_api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableArray;
import com.telbevan.meshlibtelink.TelinkLightService;
import com.telink.bluetooth.LeBluetooth;
import com.telink.bluetooth.TelinkLog;
import com.telink.bluetooth.event.DeviceEvent;
import com.telink.bluetooth.event.LeScanEvent;
import com.telink.bluetooth.event.NotificationEvent;
import com.telink.bluetooth.light.DeviceInfo;
import com.telink.bluetooth.light.LeScanParameters;
import com.telink.bluetooth.light.OtaDeviceInfo;
import com.telink.bluetooth.light.Parameters;
import com.telink.util.Event;
import com.telink.util.EventListener;
import com.telink.util.Strings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/**
 * A single shared instance, obtained through getInstance, that receives string-typed events;
 * per-update state below is set again by each startMeshOTA call and by startScan.
 */
public class NativeMeshOTA extends BaseNativeMesh implements EventListener<String> {

    private static final String TAG = "NativeMeshOTA";

    /**
     * The values are distinct powers of two, but every check compares them with ==, so exactly one
     * mode holds at a time.
     */
    private static final int MODE_IDLE = 1;
    private static final int MODE_OTA = 2;
    private static final int MODE_MESH_OTA = 4;
    private static final int MODE_CONTINUE_MESH_OTA = 8;
    private static final int MODE_COMPLETE = 16;

    private static final String ASSET_OTA_PATH = "file:///android_asset/otau/";
    private static final String ASSET_OTA_FOLDER = "otau";

    /**
     * Subfolder of the app's internal files directory, used when the firmware source is not
     * "assets".
     */
    private static final String LOCAL_FILE_OTA_FOLDER = "otau";


    private String deviceMac;
    /**
     * Whole firmware image held in memory; null after a failed read, which startMeshOTA treats as
     * an immediate abort.
     */
    private byte[] mFirmwareData;
    private List<String> imagesList;

    private int mode = MODE_IDLE;

    private static volatile NativeMeshOTA mInstance;

    private String fileName;
    /**
     * Version text parsed from the firmware file name in readFirmware and reported with the
     * completed event.
     */
    private String maxVerStr;


    /**
     * Created in doInit on the main looper, so every posted Runnable below runs on the main
     * thread; it stays null until doInit has run.
     */
    private Handler mHandler;

    private NativeMeshOTA() {
    }

    /**
     * Double-checked locking on a volatile field, so concurrent first callers share one published
     * instance.
     */
    public static NativeMeshOTA getInstance() {
        if (mInstance == null) {
            synchronized (NativeMeshOTA.class) {
                if (mInstance == null) {
                    mInstance = new NativeMeshOTA();
                }
            }
        }
        return mInstance;
    }

    private volatile boolean isInitialized = false;

    /**
     * Only the first call after construction or destroy applies the credentials and creates the
     * Handler; later calls just log and keep the earlier mesh name and password.
     */
    public void doInit(String meshName, String meshPassword) {
        Log.i(TAG, "setMesh: meshName:" + meshName);
        if (!isInitialized) {
            isInitialized = true;
            this.setMesh(meshName, meshPassword);
            mHandler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * All five event types are routed to performed; notifications are enabled only when the
     * service instance already exists.
     */
    public void addEventListener() {
        if (TelinkLightService.Instance() != null) {
            TelinkLightService.Instance().enableNotification();
        }
        this.getApplication().addEventListener("com.telink.bluetooth.light.EVENT_STATUS_CHANGED", this);
        this.getApplication().addEventListener("com.telink.bluetooth.light.EVENT_LE_SCAN", this);
        this.getApplication().addEventListener("com.telink.bluetooth.light.EVENT_LE_SCAN_COMPLETED", this);
        this.getApplication().addEventListener("com.telink.bluetooth.light.EVENT_LE_SCAN_TIMEOUT", this);
        this.getApplication().addEventListener("com.telink.bluetooth.light.GET_DEVICE_STATE", this);
    }


    /**
     * Called by destroy, so doFinish also detaches this listener.
     */
    public void removeListener() {
        this.getApplication().removeEventListener(this);
    }


    private void sendCommandNoResponse(byte opcode, int address, byte[] params) {
        TelinkLightService.Instance().sendCommandNoResponse(opcode, address, params);
    }

    /**
     * Clears isConnectting so the next matching scan result can start a connect. If
     * checkNetworkLocationAccess fails, no scan starts and no scan-end event follows. The scan
     * filters on meshName with a 15-second timeout, and its end is handled in onScanTimeout.
     */
    private void startScan() {
        Log.i(TAG, "startScan: meshName:" + this.meshName);
        isConnectting = false;
        if (checkNetworkLocationAccess()) {
            sendLeScanPermissionCheckEvent();
            TelinkLightService.Instance().idleMode(true);
            LeScanParameters params = Parameters.createScanParameters();
            params.setMeshName(meshName);
            params.setTimeoutSeconds(15);
            params.setScanMode(false);
            TelinkLightService.Instance().startScan(params);
        }

    }

    /**
     * The service is put in idle mode before connecting; the outcome comes back as status-changed
     * events handled in onDeviceEvent.
     */
    public void connectDevice(String mac) {
        Log.i(TAG, "connectDevice: mac:" + mac);
        TelinkLightService.Instance().idleMode(true);
        TelinkLightService.Instance().connect(mac, 10);
    }

    private void login() {
        Log.i(TAG, "login: meshName:" + this.meshName);
        // Name and password are each converted to 16-byte arrays for login; a successful login
        // arrives as status 3 in onDeviceEvent.
        TelinkLightService.Instance().login(Strings.stringToBytes(this.meshName, 16), Strings.stringToBytes(this.meshPassword, 16));

    }

    /**
     * Set when the target reports connected, so further scan results for the same MAC do not start
     * more connects; cleared again by startScan.
     */
    private boolean isConnectting = false;

    /**
     * Resets mode to idle and the completion flag for a new update. If the target is already the
     * connected device, it goes straight to the version query; otherwise it scans, and the connect
     * and login events later call sendGetVersionCommand.
     */
    public void startMeshOTA(String fileName, String source, String macAddress) {
        mode = MODE_IDLE;
        this.deviceMac = macAddress;
        this.isUpdateSuc = false;
        readFirmware(fileName, source);
        if (mFirmwareData == null) {
            this.sendUpdateTimeOutEvent();
            this.doFinish();
            return;
        }
        if (getApplication().getConnectDevice() != null && TextUtils.equals(getApplication().getConnectDevice().macAddress, deviceMac)) {
            sendGetVersionCommand();
        } else {
            startScan();
        }
    }


    /**
     * Fallback run about 3060 ms after a version query: in idle mode it begins the OTA path
     * through start, in the two mesh modes it resends the start-mesh command, and in OTA or
     * complete mode it does nothing.
     */
    private Runnable getVersionTask = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "sendGetVersionCommand: mode: " + mode);
            if (mode == MODE_IDLE) {
                start();
            } else if (mode == MODE_CONTINUE_MESH_OTA || mode == MODE_MESH_OTA) {
                sendStartMeshOTACommand();
            }
        }
    };

    /**
     * After completion only the command is sent, with no fallback scheduled; onNotificationEvent
     * relies on this when it sets complete before calling here.
     */
    public void sendGetVersionCommand() {
        sendCommandNoResponse((byte) 0xC7, 0xFFFF, new byte[]{});
        Log.i(TAG, "sendGetVersionCommand: SendCommand 0xC7 getVersion");
        Log.i(TAG, "sendGetVersionCommand: this.mode: " + this.mode);
        if (this.mode != MODE_COMPLETE) {
            mHandler.postDelayed(getVersionTask, 3000 + 60);
        }
    }

    /**
     * Switching to OTA mode first decides what the state-poll fallback and the state reply do
     * next.
     */
    private void start() {
        mode = MODE_OTA;
        TelinkLog.i("");
        this.sendGetDeviceOtaStateCommand();
    }

    /**
     * Number of state polls sent in the current round; three are allowed before the fallback.
     */
    private int otaStateTimeout = 0;
    private int OTA_STATE_TIMEOUT_MAX = 3;

    /**
     * Resets the counter and posts the poll immediately, so each call starts a fresh round of
     * three attempts.
     */
    private void sendGetDeviceOtaStateCommand() {
        otaStateTimeout = 0;
        this.mHandler.post(this.deviceOtaStateTimeoutTask);

    }

    /**
     * Trace: polls go out at 0, 3000 and 6000 ms; at 9000 ms the counter equals 3 and the fallback
     * runs. A state reply (data[0] == 5) removes this task in onNotificationEvent, so the fallback
     * only runs when the device never answers.
     */
    private Runnable deviceOtaStateTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (otaStateTimeout < OTA_STATE_TIMEOUT_MAX) {
                sendCommandNoResponse((byte) 0xC7, 0x0000, new byte[]{});
                Log.i(TAG, "SendCommand 0xC7 getDeviceOtaState");
                otaStateTimeout++;
                mHandler.postDelayed(this, 3000);
            } else {
                Log.i(TAG, "SendCommand 0xC7 getDeviceOtaState fail");

                Log.i(TAG, "SendCommand 0xC7 getDeviceOtaState---mode: " + mode);
                mHandler.removeCallbacks(this);
                // Both OTA and continue modes fall back to a direct OTA transfer, and mesh mode
                // falls back to the start-mesh command.
                if (mode == MODE_OTA) {
                    startOTA();
                } else if (mode == MODE_MESH_OTA) {
                    sendStartMeshOTACommand();
                } else if (mode == MODE_CONTINUE_MESH_OTA) {
                    startOTA();
                }
            }
        }
    };

    /**
     * Forces OTA mode. If the target is not the connected device it rescans instead, and after
     * reconnect and login in OTA mode, state polling starts again.
     */
    private void startOTA() {
        mode = NativeMeshOTA.MODE_OTA;
        if (getApplication().getConnectDevice() != null && TextUtils.equals(getApplication().getConnectDevice().macAddress, deviceMac)) {
            TelinkLightService.Instance().startOta(mFirmwareData);
            TelinkLog.w("mesh ota----startOTA: ");
        } else {
            startScan();
        }
    }

    public void sendStartMeshOTACommand() {
        sendCommandNoResponse((byte) 0xC6, 0x0000, new byte[]{(byte) 0xFF, (byte) 0xFF});
        Log.i(TAG, "sendStartMeshOTACommand SendCommand 0xC6 startMeshOTA");
        // Reads mFirmwareData.length, so this needs firmware to be loaded.
        Log.i(TAG, "sendStartMeshOTACommand---mFirmwareData.length: " + mFirmwareData.length);
    }

    /**
     * Sends the stop variant to address 0xFFFF and ends the update at once, detaching the
     * listeners.
     */
    public void sendStopMeshOTACommand() {
        sendCommandNoResponse((byte) 0xC6, 0xFFFF, new byte[]{(byte) 0xFE, (byte) 0xFF});
        doFinish();
    }

    /**
     * Clearing isInitialized lets the next doInit apply new credentials and create a new Handler.
     */
    public void destroy() {
        this.removeListener();
        isInitialized = false;
    }

    @Override
    public void performed(Event<String> event) {
        // Event types that are not listed are ignored; each cast relies on the event type matching
        // its event class.
        switch (event.getType()) {
            case "com.telink.bluetooth.light.EVENT_LE_SCAN":
                this.onLeScan((LeScanEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_LE_SCAN_TIMEOUT":
            // Timeout and normal completion of a scan are handled the same way.
            case "com.telink.bluetooth.light.EVENT_LE_SCAN_COMPLETED":
                Log.e("ota progress", "LE_SCAN_COMPLETED");
                Log.i(TAG, "scan complete: ");
                this.onScanTimeout();
                break;
            case "com.telink.bluetooth.light.EVENT_STATUS_CHANGED":
                this.onDeviceEvent((DeviceEvent) event);
                break;
            case "com.telink.bluetooth.light.GET_DEVICE_STATE":
                this.onNotificationEvent((NotificationEvent) event);
                break;

        }
    }


    private void onLeScan(LeScanEvent event) {
        final DeviceInfo deviceInfo = event.getArgs();

        Log.i(TAG, "onLeScan--deviceInfo.macAddress : " + deviceInfo.macAddress);
        // Scan results for any other MAC are ignored.
        if (TextUtils.equals(deviceMac, deviceInfo.macAddress) && !isConnectting) {
            this.connectDevice(deviceInfo.macAddress);
        }
    }

    public void onScanTimeout() {
        Log.d(TAG, "onLeScan-onScanTimeout-this.mode:" + this.mode);

        // Only idle or OTA mode gives up and reports a timeout when the scan ends; in the mesh
        // modes no action is taken.
        if (this.mode == MODE_OTA || mode == MODE_IDLE) {
            this.sendUpdateTimeOutEvent();
            this.doFinish();
        } else if (this.mode == MODE_MESH_OTA) {

        } else if (this.mode == MODE_CONTINUE_MESH_OTA) {

        }
    }


    /**
     * Ensures the completed event is sent only once per update; reset in startMeshOTA.
     */
    private boolean isUpdateSuc;

    private void onDeviceEvent(DeviceEvent event) {
        final DeviceInfo info = event.getArgs();
        final int status = info.status;
        // 判断事件返回的状态，根据状态决定后续逻辑处理
        if (TextUtils.equals(event.getArgs().macAddress, deviceMac)) {
            switch (status) {
                // connected
                case 1:
                    Log.i(TAG, "onLeScan--STATUS_CONNECTED: ");
                    isConnectting = true;
                    Log.i(TAG, "onLeScan--STATUS_CONNECTED--isLogin: " + TelinkLightService.Instance().isLogin());
                    // An existing session skips login and goes straight to the version query;
                    // otherwise login's success comes back as status 3.
                    if (TelinkLightService.Instance().isLogin()) {
                        sendGetVersionCommand();
                    } else {
                        this.login();
                    }
                    break;
                // logged in
                case 3:
                    Log.i(TAG, "onLeScan--STATUS_LOGIN: ");
                    TelinkLog.i("");
                    // After completion, a login event starts nothing further.
                    if (this.mode == MODE_COMPLETE) {
                        return;
                    }
                    TelinkLightService.Instance().enableNotification();
                    if (this.mode == MODE_OTA) {
                        sendGetDeviceOtaStateCommand();
                    } else if (this.mode == MODE_MESH_OTA || this.mode == MODE_CONTINUE_MESH_OTA) {
                        TelinkLightService.Instance().enableNotification();
                        sendGetDeviceOtaStateCommand();
                    } else if (this.mode == MODE_IDLE) {
                        // In idle mode the version query is sent only when firmware has been
                        // loaded.
                        if (mFirmwareData != null) {
                            sendGetVersionCommand();
                        }

                    }
                    break;
                // logged out
                case 4:
                    TelinkLog.i("");
                    // With Bluetooth off, doFinish sets mode to complete, so the check below
                    // returns instead of rescanning.
                    if (!LeBluetooth.getInstance().isEnabled()) {
                        Log.i(TAG, "");
                        this.sendUpdateTimeOutEvent();
                        this.doFinish();
                    }
                    if (mode == MODE_COMPLETE) {
                        return;
                    }
                    // Any other logout triggers a rescan and reconnect to resume the update.
                    this.startScan();
                    break;
                // OTA progress
                case 52:
                    // Progress events carry an OtaDeviceInfo, so the arguments are cast to read
                    // the percentage.
                    OtaDeviceInfo deviceInfo = (OtaDeviceInfo) event.getArgs();
                    Log.d(TAG, "onLeScan--STATUS_OTA_PROGRESS:" + deviceInfo.progress + "%");
                    this.sendUpdateProgressEvent(deviceInfo.progress);
                    break;
                // OTA completed
                case 50:
                    Log.d(TAG, "onLeScan--STATUS_OTA_COMPLETED:");
                    // Only the first completed event counts. Setting complete mode makes later
                    // login, logout and failure events stop retrying.
                    if (!isUpdateSuc) {
                        this.isUpdateSuc = true;
                        this.mode = MODE_COMPLETE;
                        this.sendUpdateCompletedEvent(maxVerStr);
                        TelinkLightService.Instance().idleMode(true);
                    }
                    return;
                // OTA failure
                case 51:
                    Log.d(TAG, "onLeScan-STATUS_OTA_FAILURE-this.mode:" + this.mode);
                    // Before completion, a failure rescans, which leads back through connect,
                    // login and state polling.
                    if (mode == MODE_COMPLETE) {
                        return;
                    }
                    this.startScan();
                    break;
                // no response
                case 60:

                    // A no-response status is answered by logging in again on the same connection.
                    this.login();
                    break;
            }
        }
    }

    /**
     * Mode is set to complete before listeners are removed, so a pending getVersionTask or poll
     * fallback that still runs takes no further step.
     */
    private void doFinish() {
        mode = MODE_COMPLETE;
        this.destroy();
    }

    private void onNotificationEvent(NotificationEvent event) {
        byte[] data = event.getArgs().params;
        // The first parameter byte selects the kind of report: 0 for version, 4 for mesh OTA
        // progress, 5 for OTA state.
        TelinkLog.w("mesh----onNotificationEvent---data[0]: " + data[0]);
        if (data[0] == 0) {
            // Bytes at indices 1 to 4 become the version text, so a version report needs at least
            // five bytes; it is only logged.
            String s = Strings.bytesToString(Arrays.copyOfRange(data, 1, 5));
            int meshAddress = event.getArgs().src;
            TelinkLog.w("mesh--meshAddress:" + meshAddress + " get version success: " + s);
            if (mode == NativeMeshOTA.MODE_CONTINUE_MESH_OTA) {
            }
            if (mode == NativeMeshOTA.MODE_CONTINUE_MESH_OTA && meshAddress == getApplication().getConnectDevice().meshAddress) {
            }
        } else if (data[0] == 4) {
            TelinkLog.w("mesh ota progress: " + data[1]);
            // At 100 percent the mode becomes complete first, so the version query that follows
            // schedules no fallback.
            if (data[1] == 100) {
                this.mode = MODE_COMPLETE;

                this.sendGetVersionCommand();
            }
        } else if (data[0] == 5) {
            // A state reply ends the polling round started by sendGetDeviceOtaStateCommand.
            mHandler.removeCallbacks(deviceOtaStateTimeoutTask);
            // Read as a signed byte.
            int otaState = data[1];
            TelinkLog.w("mesh ota otaState: " + otaState);

            // State 0 lets the current mode proceed: a direct OTA, the start-mesh command, or a
            // new version query in continue mode.
            if (otaState == 0) {
                TelinkLog.w("mesh ota--this.mode: " + this.mode);
                if (this.mode == MODE_OTA) {
                    startOTA();
                } else if (this.mode == MODE_MESH_OTA) {
                    sendStartMeshOTACommand();
                } else if (this.mode == MODE_CONTINUE_MESH_OTA) {
                    this.sendGetVersionCommand();
                }
            } else {
                // State 2 continues only in the mesh modes. Any other nonzero state, or state 2 in
                // OTA or idle mode, ends the update through doFinish without sending any event.
                if (otaState == 2 && (this.mode == MODE_MESH_OTA || this.mode == MODE_CONTINUE_MESH_OTA)) {
                    if (this.mode == MODE_MESH_OTA) {
                        this.sendStartMeshOTACommand();
                    } else {
                        this.sendGetVersionCommand();
                    }
                } else {
                    TelinkLog.w("mesh ota progress: " + data[1]);
                    this.doFinish();
                }
            }
        }

    }


    /**
     * The source "assets" reads otau/ from the APK assets; any other value reads otau/ under the
     * internal files directory. Version parsing takes the last underscore-separated part without
     * ".bin", so "light_v1.2.bin" gives "v1.2" and "fw.bin" gives "fw". Any IOException leaves
     * mFirmwareData null.
     */
    public void readFirmware(String fileName, String source) {
        try {
            //获取输入流
            InputStream stream = null;
            if (TextUtils.equals(source, "assets")) {
                stream = reactContext.getAssets().open(ASSET_OTA_FOLDER + "/" + fileName);

            } else {
                File file = new File(reactContext.getFilesDir().getAbsolutePath() + "/" + LOCAL_FILE_OTA_FOLDER + "/" + fileName);
                stream = new FileInputStream(file);
            }

            String[] temp = fileName.split("_");
            Log.i(TAG, "readFirmware: temp " + Arrays.toString(temp));
            maxVerStr = temp[temp.length - 1].replace(".bin", "");
            Log.i(TAG, "readFirmware: maxVerStr " + maxVerStr);

            int length = stream.available();
            mFirmwareData = new byte[length];
            stream.read(mFirmwareData);
            Log.d(TAG, "--mFirmwarePath.length: " + mFirmwareData.length);
            stream.close();
        } catch (IOException e) {
            mFirmwareData = null;
            Log.d(TAG, "--mFirmwarePath --" + e.toString());
            e.printStackTrace();
        }

    }

    /**
     * Returns 0 for text that is not a decimal integer; Integer.valueOf throws
     * NumberFormatException on null too, so null also gives 0.
     */
    private int str2Int(String posStr) {
        int pos = 0;
        try {
            pos = Integer.valueOf(posStr);
        } catch (NumberFormatException e) {

        }
        return pos;
    }

    /**
     * For any source other than "assets" or "localFile", the callback is never invoked.
     */
    public void getMeshOTAFileList(String source, Callback callback) {
        switch (source) {
            case "assets":
                this.getOTAFileListFromAssets(callback);
                break;
            case "localFile":
                this.getOTAFileListFromLocalFile(callback);
                break;
        }
    }

    /**
     * Only entry names are returned, not paths; if listing throws IOException, the callback is not
     * invoked.
     */
    public void getOTAFileListFromAssets(Callback callback) {
        try {
            String[] list = reactContext.getAssets().list(ASSET_OTA_FOLDER);
            Log.i(TAG, "getOTAFilePathListFromAssets " + Arrays.toString(list));
            imagesList = Arrays.asList(list);
            WritableArray nativeArray = Arguments.createArray();
            for (String path :
                    imagesList) {
                nativeArray.pushString(path);
            }
            callback.invoke(nativeArray);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the folder when it is missing, so the first call returns an empty list; names of
     * subfolders are included along with files.
     */
    public void getOTAFileListFromLocalFile(Callback callback) {
        String filePath = reactContext.getFilesDir().getAbsolutePath() + "/" + LOCAL_FILE_OTA_FOLDER + "/";
        File pathFile = new File(filePath);
        if (!pathFile.exists()) {
            pathFile.mkdir();
        }
        Log.i(TAG, "getOTAFileListFromLocalFile:pathFile: " + pathFile.getAbsolutePath());
        File[] files = pathFile.listFiles();

        WritableArray nativeArray = Arguments.createArray();
        for (File file :
                files) {
            nativeArray.pushString(file.getName());
        }
        callback.invoke(nativeArray);
    }
}
