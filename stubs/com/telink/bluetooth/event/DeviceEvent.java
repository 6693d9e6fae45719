// Stand-in for the Telink BLE mesh SDK (no registry serves it): a lamp's status change.
package com.telink.bluetooth.event;

import com.telink.bluetooth.light.DeviceInfo;
import com.telink.util.Event;

public class DeviceEvent extends Event<String> {
    public static final String STATUS_CHANGED = "com.telink.bluetooth.light.EVENT_STATUS_CHANGED";

    private final DeviceInfo args;

    public DeviceEvent(String type, DeviceInfo args) {
        super(type);
        this.args = args;
    }

    public DeviceInfo getArgs() {
        return args;
    }
}
