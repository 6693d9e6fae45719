// Stand-in for the Telink BLE mesh SDK (no registry serves it): a scan's parameters.
package com.telink.bluetooth.light;

public class LeScanParameters extends Parameters {

    public static LeScanParameters create() {
        return new LeScanParameters();
    }

    public void setOutOfMeshName(String outOfMeshName) {
        set(PREFIX + "OUT_OF_MESH", outOfMeshName);
    }

    public void setScanMode(boolean singleScan) {
        set(PREFIX + "SCAN_MODE", singleScan);
    }
}
