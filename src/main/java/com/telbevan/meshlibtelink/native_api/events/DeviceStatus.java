package com.telbevan.meshlibtelink.native_api.events;

/**
 * Event name and payload keys for a device status report: mesh address, power, brightness, colour
 * temperature, an overall colour with separate red, green and blue parts, and version.
 */
public class DeviceStatus {

    public static final String EVENT_NAME = "DEVICE_STATUS";

    public static final String MESH_ADDRESS = "meshAddress";
    public static final String POWER = "power";
    public static final String BRIGHTNESS = "brightness";
    public static final String COLOR_TEMP = "colorTemp";
    public static final String COLOR = "color";
    public static final String COLOR_BLUE = "colorBlue";
    public static final String COLOR_RED = "colorRed";
    public static final String COLOR_GREEN = "colorGreen";
    public static final String VERSION = "version";
}
