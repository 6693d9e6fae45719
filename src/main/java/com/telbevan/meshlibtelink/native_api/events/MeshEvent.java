/*
 * Names of mesh-level events: a device going offline, completion of a mesh update, and an error.
 */
package com.telbevan.meshlibtelink.native_api.events;

/**
 * mesh 事件
 */
public class MeshEvent {
    public static final String OFFLINE = "OFFLINE";
    public static final String UPDATE_COMPLETED = "UPDATE_COMPLETED"; // mesh 更新完成
    public static final String ERROR = "ERROR";
}
