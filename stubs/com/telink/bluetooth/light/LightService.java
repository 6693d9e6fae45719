// Stand-in for the Telink BLE mesh SDK's light service base (no registry serves the SDK): a device with no radio.
// Each operation is logged (tag LightService) with its arguments and keeps the state that getMode, isLogin and
// isBridgeConnected report; the lamps' answers are the events that a run fires through TelinkApplication.
package com.telink.bluetooth.light;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.Arrays;

public abstract class LightService extends Service {
    private static final String TAG = "LightService";

    private static final int MODE_IDLE = 1;
    private static final int MODE_SCAN_MESH = 2;
    private static final int MODE_UPDATE_MESH = 4;
    private static final int MODE_AUTO_CONNECT_MESH = 8;
    private static final int MODE_OTA = 16;

    private int mode = MODE_IDLE;
    private boolean bridgeConnected;
    private boolean login;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void log(String operation, Object... args) {
        Log.i(TAG, operation + Arrays.deepToString(args));
    }

    public int getMode() {
        return mode;
    }

    public boolean isLogin() {
        return login;
    }

    public boolean isBridgeConnected() {
        return bridgeConnected;
    }

    public void idleMode(boolean disconnect) {
        log("idleMode", disconnect);
        mode = MODE_IDLE;
        if (disconnect) {
            bridgeConnected = false;
            login = false;
        }
    }

    public void autoConnect(LeAutoConnectParameters params) {
        log("autoConnect", params);
        mode = MODE_AUTO_CONNECT_MESH;
        // Connection and login are set at once here. A real light service reaches them only after
        // the radio connects and logs in.
        bridgeConnected = true;
        login = true;
    }

    public void startScan(LeScanParameters params) {
        log("startScan", params);
        mode = MODE_SCAN_MESH;
    }

    public void connect(String mac, int timeoutSeconds) {
        log("connect", mac, timeoutSeconds);
        bridgeConnected = true;
    }

    public void login(byte[] meshName, byte[] password) {
        log("login", meshName, password);
        login = true;
    }

    public void disconnect() {
        log("disconnect");
        bridgeConnected = false;
        login = false;
    }

    public void updateMesh(LeUpdateParameters params) {
        log("updateMesh", params);
        mode = MODE_UPDATE_MESH;
    }

    public void startOta(byte[] firmware) {
        log("startOta", firmware);
        mode = MODE_OTA;
    }

    public void autoRefreshNotify(LeRefreshNotifyParameters params) {
        log("autoRefreshNotify", params);
    }

    public void disableAutoRefreshNotify() {
        log("disableAutoRefreshNotify");
    }

    public void enableNotification() {
        log("enableNotification");
    }

    public void updateNotification(byte[] data) {
        log("updateNotification", data);
    }

    public void updateNotification() {
        log("updateNotification");
    }

    public void sendCommandNoResponse(byte opcode, int address, byte[] params) {
        log("sendCommandNoResponse", opcode, address, params);
    }

    public void sendCommandNoResponseImmediate(byte opcode, int address, byte[] params) {
        log("sendCommandNoResponseImmediate", opcode, address, params);
    }
}
