// Stand-in for the Telink BLE mesh SDK (no registry serves it): an auto-connect's parameters.
package com.telink.bluetooth.light;

public class LeAutoConnectParameters extends Parameters {

    public void setPassword(String password) {
        set(PREFIX + "PASSWORD", password);
    }

    public void autoEnableNotification(boolean enable) {
        set(PREFIX + "AUTO_ENABLE_NOTIFICATION", enable);
    }

    public void setConnectMac(String mac) {
        set(PREFIX + "CONNECT_MAC", mac);
    }
}
