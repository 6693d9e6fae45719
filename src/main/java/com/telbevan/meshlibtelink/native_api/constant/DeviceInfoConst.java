/*
 * String keys that name the fields of a mesh device record, such as its MAC and mesh address,
 * long-term key, manufacturer ID, firmware revision and status; the class holds constants only,
 * with no logic.
 */
package com.telbevan.meshlibtelink.native_api.constant;

public class DeviceInfoConst {
    public static final String MESH_UUID = "meshUUID";
    public static final String DEVICE_NAME = "deviceName";
    public static final String MAC_ADDRESS = "macAddress";
    public static final String MESH_NAME = "meshName";
    public static final String MESH_ADDRESS = "meshAddress";
    public static final String LONG_TERM_KEY = "longTermKey";
    public static final String MANUFACTURE_ID = "manufactureID";
    public static final String FIRMWARE_REVISION = "firmwareRevision";
    public static final String PRODUCT_UUID = "productUUID";
    public static final String STATUS = "status";
}
