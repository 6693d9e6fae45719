// Stand-in for the Telink BLE mesh SDK (no registry serves it): the parameters that move lamps to another mesh.
package com.telink.bluetooth.light;

import java.util.Arrays;

public class LeUpdateParameters extends Parameters {

    public void setOldMeshName(String name) {
        set(PREFIX + "OLD_MESH_NAME", name);
    }

    public void setOldPassword(String password) {
        set(PREFIX + "OLD_PASSWORD", password);
    }

    public void setNewMeshName(String name) {
        set(PREFIX + "NEW_MESH_NAME", name);
    }

    public void setNewPassword(String password) {
        set(PREFIX + "NEW_PASSWORD", password);
    }

    public void setUpdateDeviceList(DeviceInfo... devices) {
        set(PREFIX + "DEVICE_LIST", Arrays.asList(devices));
    }
}
