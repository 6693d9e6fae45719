// Stand-in for the Telink BLE mesh SDK (no registry serves it): a lamp found by a scan, or the scan's end.
package com.telink.bluetooth.event;

import com.telink.bluetooth.light.DeviceInfo;
import com.telink.util.Event;

public class LeScanEvent extends Event<String> {
    private final DeviceInfo args;

    public LeScanEvent(String type, DeviceInfo args) {
        super(type);
        this.args = args;
    }

    public DeviceInfo getArgs() {
        return args;
    }
}
