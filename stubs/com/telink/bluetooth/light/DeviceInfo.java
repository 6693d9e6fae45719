// Stand-in for the Telink BLE mesh SDK (no registry serves it): what a lamp tells of itself.
package com.telink.bluetooth.light;

public class DeviceInfo {
    public String deviceName;
    public String firmwareRevision;
    public byte[] longTermKey = new byte[0];
    public String macAddress;
    public int meshAddress;
    public int meshUUID;
    public int productUUID;
    public int manufactureID;
    public int status;
    public String meshName;

    @Override
    public String toString() {
        return "DeviceInfo{macAddress=" + macAddress + ", meshName=" + meshName + ", meshAddress=" + meshAddress
                + ", status=" + status + "}";
    }
}
