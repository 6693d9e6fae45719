/*
 * Name of the event that carries mesh data.
 */
package com.telbevan.meshlibtelink.native_api.events;

public class MeshData {

    public static final String EVENT_NAME = "MESH_DATA";
}
