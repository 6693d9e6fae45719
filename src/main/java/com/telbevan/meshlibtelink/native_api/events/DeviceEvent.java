/*
 * Name of the event emitted when a device's status changes.
 */
package com.telbevan.meshlibtelink.native_api.events;

public class DeviceEvent {
    public static final String STATUS_CHANGED = "STATUS_CHANGED";
}
