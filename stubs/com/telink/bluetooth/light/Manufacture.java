// Stand-in for the Telink BLE mesh SDK (no registry serves it): the lamps' maker, by vendor id.
package com.telink.bluetooth.light;

public class Manufacture {
    private static final Manufacture DEFAULT = new Manufacture();

    private int vendorId;

    public static Manufacture getDefault() {
        return DEFAULT;
    }

    public int getVendorId() {
        return vendorId;
    }

    public void setVendorId(int vendorId) {
        this.vendorId = vendorId;
    }
}
