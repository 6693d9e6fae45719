// Stand-in for the Telink BLE mesh SDK (no registry serves it): a lamp's firmware update progress, in percent.
package com.telink.bluetooth.light;

public class OtaDeviceInfo extends DeviceInfo {
    public int progress;
}
