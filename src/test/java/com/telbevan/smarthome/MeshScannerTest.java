/*
 * Tests the scanner module. Its four init strings end with the factory mesh name and password,
 * which updateMesh later sends as the old credentials. Registered listeners forward the SDK's
 * scan, status and mesh events to JavaScript. updateMesh moves the found lamps from the factory
 * mesh to the mesh given by setMesh.
 */
package com.telbevan.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.telbevan.meshlibtelink.reactmodule.JXNativeMeshScanner;
import com.telink.bluetooth.event.DeviceEvent;
import com.telink.bluetooth.event.LeScanEvent;
import com.telink.bluetooth.event.MeshEvent;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class MeshScannerTest extends AppRun {
    private JXNativeMeshScanner scanner;

    @Before
    public void initScanner() {
        createLightService(null);
        scanner = module("JXNativeMeshScanner");
        scanner.doInit(array("home", "secret", "factory", "fpass"));
    }

    @Test
    public void sendsScanAndUpdateEventsToJsUntilUnregistered() {
        scanner.registerEventListeners();
        app.dispatchEvent(new LeScanEvent("com.telink.bluetooth.light.EVENT_LE_SCAN", lamp("AA:BB", 7, 0)));
        app.dispatchEvent(new LeScanEvent("com.telink.bluetooth.light.EVENT_LE_SCAN_TIMEOUT", null));
        app.dispatchEvent(new LeScanEvent("com.telink.bluetooth.light.EVENT_LE_SCAN_COMPLETED", null));
        for (int status : new int[]{10, 12, 3}) {
            app.dispatchEvent(new DeviceEvent(DeviceEvent.STATUS_CHANGED, lamp("AA:BB", 7, status)));
        }
        app.dispatchEvent(new MeshEvent("com.telink.bluetooth.light.EVENT_UPDATE_COMPLETED"));
        app.dispatchEvent(new MeshEvent("com.telink.bluetooth.light.EVENT_ERROR"));
        List<String> expected = Arrays.asList("LE_SCAN", "LE_SCAN_TIMEOUT", "LE_SCAN_COMPLETED", "STATUS_CHANGED",
                "STATUS_CHANGED", "UPDATE_COMPLETED", "ERROR");
        assertEquals(expected, eventNames());
        // Of statuses 10, 12 and 3, only 10 and 12 are forwarded; status 3 gives no event.
        assertEquals("[10, 12]", Arrays.toString(events("STATUS_CHANGED").stream().mapToInt(map -> map.getInt("status")).toArray()));

        scanner.unregisterEventListeners();
        app.dispatchEvent(new MeshEvent("com.telink.bluetooth.light.EVENT_ERROR"));
        // After unregistering, a mesh error adds nothing to the event list.
        assertEquals(expected, eventNames());
    }

    @Test
    public void scansTheFactoryMeshAndMovesFoundLampsToTheUsersMesh() {
        // This second doInit does not replace the factory credentials: the scan and updateMesh
        // below still use factory and fpass.
        scanner.doInit(array("other", "x", "otherFactory", "y"));
        scanner.setMesh("garden", "pw");
        scanner.startScanDelay(200, 8);
        // The delayed scan runs once the main thread has run 200 ms, using the factory mesh name
        // and the given 8 second timeout.
        runMainThreadFor(200);
        assertTrue(logs("LightService").contains(
                "startScan[{MESH_NAME=factory, OUT_OF_MESH=out_of_mesh, TIMEOUT_SECONDS=8, SCAN_MODE=false}]"));

        scanner.registerEventListeners();
        app.dispatchEvent(new LeScanEvent("com.telink.bluetooth.light.EVENT_LE_SCAN", lamp("AA:BB", 7, 0)));
        WritableArray found = Arguments.createArray();
        // The LE_SCAN event map sent to JavaScript is passed back as the device list, as
        // JavaScript would pass it.
        found.pushMap(events("LE_SCAN").get(0));
        scanner.updateMesh(found);
        List<String> log = logs("LightService");
        // updateMesh first puts the service in idle mode. It then sends the old factory and new
        // garden credentials with the lamp and a 12 second timeout.
        assertEquals(Arrays.asList("idleMode[true]", "updateMesh[{OLD_MESH_NAME=factory, OLD_PASSWORD=fpass, "
                + "NEW_MESH_NAME=garden, NEW_PASSWORD=pw, DEVICE_LIST=[DeviceInfo{macAddress=AA:BB, meshName=factory, "
                + "meshAddress=7, status=0}], TIMEOUT_SECONDS=12}]"), log.subList(log.size() - 2, log.size()));
        scanner.unregisterEventListeners();
    }
}
