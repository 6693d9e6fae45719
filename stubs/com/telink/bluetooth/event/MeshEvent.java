// Stand-in for the Telink BLE mesh SDK (no registry serves it): the mesh went offline, failed or finished an update.
package com.telink.bluetooth.event;

import com.telink.util.Event;

public class MeshEvent extends Event<String> {

    public MeshEvent(String type) {
        super(type);
    }
}
