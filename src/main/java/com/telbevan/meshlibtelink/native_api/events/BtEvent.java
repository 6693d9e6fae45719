/*
 * Name of the Bluetooth status event, the key of its status field, and the enabled and disabled
 * values.
 */
package com.telbevan.meshlibtelink.native_api.events;

public class BtEvent {

    public static final String EVENT_NAME = "BT_STATUS";

    public static final String STATUS = "status";
    public static final String ENABLED = "enabled";
    public static final String DISABLED = "disabled";
}
