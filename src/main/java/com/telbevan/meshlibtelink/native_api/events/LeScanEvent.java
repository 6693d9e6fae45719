/*
 * Event names for the scanning flow: a location permission request, each device found, scan
 * timeout, scan completion, and the case where neither network nor GPS location can be used.
 */
package com.telbevan.meshlibtelink.native_api.events;

/**
 * 封装来自 Native_Scanner 模块的数据
 */
public class LeScanEvent {
    public static final String LE_SCAN_LOCATION_PERMISSION_REQUEST = "LE_SCAN_LOCATION_PERMISSION_REQUEST";
    public static final String LE_SCAN = "LE_SCAN";                   // 扫描到mesh设备
    public static final String LE_SCAN_TIMEOUT = "LE_SCAN_TIMEOUT";   // 扫描timeout
    public static final String LE_SCAN_COMPLETED = "LE_SCAN_COMPLETED"; // 扫描完成
    public static final String LE_SCAN_NETWORK_LOCATION_DISABLED = "LE_SCAN_NETWORK_LOCATION_DISABLED"; // 无法使用网络与GPS定位
}
