// Stand-in for the Telink BLE mesh SDK (no registry serves it): the phone's Bluetooth LE, on android.bluetooth.
package com.telink.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

public class LeBluetooth {
    private static final LeBluetooth INSTANCE = new LeBluetooth();

    public static LeBluetooth getInstance() {
        return INSTANCE;
    }

    public boolean isSupport(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean enable(Context context) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        return adapter != null && adapter.enable();
    }

    public boolean isEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }
}
