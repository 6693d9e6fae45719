// Stand-in for the Telink BLE mesh SDK (no registry serves it): the light service connected or disconnected.
package com.telink.bluetooth.event;

import com.telink.util.Event;

public class ServiceEvent extends Event<String> {

    public ServiceEvent(String type) {
        super(type);
    }
}
