// Stand-in for the Telink BLE mesh SDK (no registry serves it): reads an online-status notification, two bytes a
// lamp (mesh address, brightness); address 0 marks an empty entry.
package com.telink.bluetooth.light;

import java.util.ArrayList;
import java.util.List;

public class OnlineStatusNotificationParser {

    public static List<DeviceNotificationInfo> parse(byte[] params) {
        List<DeviceNotificationInfo> list = new ArrayList<>();
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (params[i] != 0) {
                DeviceNotificationInfo info = new DeviceNotificationInfo();
                info.meshAddress = params[i] & 0xFF;
                list.add(info);
            }
        }
        return list;
    }

    public static class DeviceNotificationInfo {
        public int meshAddress;
    }
}
