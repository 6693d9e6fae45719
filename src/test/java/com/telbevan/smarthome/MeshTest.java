/*
 * Tests the main mesh module. doInit asks Android to start the light service and stores the mesh
 * name and password, and setMeshFactory stores the factory mesh that scans use. The module then
 * forwards connects, scans, Bluetooth checks and lamp events. Each check reads the light service's
 * log, the callbacks' arguments or the events JavaScript received.
 */
package com.telbevan.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import com.telbevan.meshlibtelink.reactmodule.JXNativeMesh;
import com.telink.bluetooth.event.DeviceEvent;
import com.telink.bluetooth.event.MeshEvent;
import com.telink.bluetooth.light.Manufacture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MeshTest extends AppRun {
    private JXNativeMesh mesh;

    @Before
    public void initMesh() {
        mesh = module("JXNativeMesh");
        mesh.doInit("home", "secret");
        // doInit has to come first, because it is the call that asks Android to start the service
        // created here.
        createRequestedLightService();
        mesh.setMeshFactory("factory", "fpass");
    }

    @After
    public void destroyMesh() {
        mesh.destroy();
    }

    private long scans() {
        return logs("LightService").stream().filter(message -> message.startsWith("startScan")).count();
    }

    @Test
    public void connectsAndScansWithTheMeshCredentials() {
        mesh.autoConnect("AA:BB");
        // autoConnect sends the mesh name and password from doInit, with notifications on, a 10
        // second timeout and the given MAC.
        assertTrue(logs("LightService").contains("autoConnect[{MESH_NAME=home, PASSWORD=secret, "
                + "AUTO_ENABLE_NOTIFICATION=true, TIMEOUT_SECONDS=10, CONNECT_MAC=AA:BB}]"));

        mesh.startScanDelay(500, 15);
        runMainThreadFor(499);
        assertEquals(0, scans());
        // The delayed scan fires at 500 ms, not at 499, and scans for the factory mesh name with
        // the given timeout.
        runMainThreadFor(1);
        assertTrue(logs("LightService").contains(
                "startScan[{MESH_NAME=factory, OUT_OF_MESH=out_of_mesh, TIMEOUT_SECONDS=15, SCAN_MODE=false}]"));
        mesh.setMesh("garden", "pw");
        mesh.startScan(8);
        // startScan also runs through the main thread, and after setMesh it still scans for the
        // factory name.
        runMainThreadFor(0);
        assertTrue(logs("LightService").contains(
                "startScan[{MESH_NAME=factory, OUT_OF_MESH=out_of_mesh, TIMEOUT_SECONDS=8, SCAN_MODE=false}]"));
    }

    @Test
    public void answersThroughCallbacksAndForwardsDeviceOperations() {
        List<Object> answers = new ArrayList<>();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        mesh.isBleSupportedAndroid(args -> answers.addAll(Arrays.asList(args)));
        mesh.isBluetoothEnabled(args -> answers.addAll(Arrays.asList(args)));
        mesh.enableBluetooth();
        mesh.isBluetoothEnabled(args -> answers.addAll(Arrays.asList(args)));
        mesh.isBridgeConnected(args -> answers.addAll(Arrays.asList(args)));
        mesh.autoConnect(null);
        mesh.isBridgeConnected(args -> answers.addAll(Arrays.asList(args)));
        // Bluetooth reads as off at first and as on after enableBluetooth, and the bridge counts
        // as connected only after autoConnect.
        assertEquals(Arrays.asList(true, false, true, false, true), answers);

        mesh.setVendorId(0x211);
        assertEquals(0x211, Manufacture.getDefault().getVendorId());
        // 255 does not fit a signed byte, so it reaches the service as -1.
        mesh.updateNotification(array(1, 255));
        mesh.idleMode(false);
        mesh.disconnect();
        List<String> log = logs("LightService");
        assertEquals(Arrays.asList("updateNotification[[1, -1]]", "idleMode[false]", "disconnect[]"),
                log.subList(log.size() - 3, log.size()));
    }

    @Test
    public void sendsLampEventsToJsUntilUnregistered() {
        mesh.registerEventListeners();
        for (int status : new int[]{0, 3, 4, 10}) {
            app.dispatchEvent(new DeviceEvent(DeviceEvent.STATUS_CHANGED, lamp("AA:BB", 5, status)));
        }
        app.dispatchEvent(new MeshEvent("com.telink.bluetooth.light.EVENT_OFFLINE"));
        app.dispatchEvent(new MeshEvent("com.telink.bluetooth.light.EVENT_ERROR"));
        // Four status changes give three STATUS_CHANGED events, so one of these statuses is not
        // forwarded; the second event is the status 3 report.
        assertEquals(Arrays.asList("STATUS_CHANGED", "STATUS_CHANGED", "STATUS_CHANGED", "OFFLINE", "ERROR"), eventNames());
        // The event map carries each DeviceInfo field, including the long-term key bytes and the
        // mesh name set by lamp().
        assertEquals("{deviceName=null, firmwareRevision=null, longTermKey=[1, -2], macAddress=AA:BB, meshAddress=5, "
                + "meshUUID=0, productUUID=0, manufactureID=0, status=3, meshName=factory}",
                events("STATUS_CHANGED").get(1).toString());

        mesh.unregisterEventListeners();
        app.dispatchEvent(new DeviceEvent(DeviceEvent.STATUS_CHANGED, lamp("AA:BB", 5, 3)));
        app.dispatchEvent(new MeshEvent("com.telink.bluetooth.light.EVENT_ERROR"));
        // Once unregistered, neither a status change nor a mesh error adds an event.
        assertEquals(5, eventNames().size());
    }

    @Test
    public void bluetoothOffAndOnSendsItsStatusAndConnectsAgain() {
        for (int state : new int[]{BluetoothAdapter.STATE_OFF, BluetoothAdapter.STATE_ON}) {
            // Bluetooth state broadcasts are delivered through the main looper, so each one is run
            // before the next is sent.
            app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
            runMainThreadFor(0);
        }
        assertEquals("[{status=disabled}, {status=enabled}]", events("BT_STATUS").toString());
        List<String> log = logs("LightService");
        // Turning Bluetooth back on connects again with the doInit credentials and no MAC; the
        // last log line is not checked.
        assertEquals("autoConnect[{MESH_NAME=home, PASSWORD=secret, AUTO_ENABLE_NOTIFICATION=true, "
                + "TIMEOUT_SECONDS=10, CONNECT_MAC=null}]", log.get(log.size() - 2));
    }

    @Test
    public void withLocationOffAutoConnectOnlyTellsJs() {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        mesh.autoConnect("AA:BB");
        // With both location providers off, autoConnect only sends this event and calls nothing on
        // the service.
        assertEquals(Arrays.asList("LE_SCAN_NETWORK_LOCATION_DISABLED"), eventNames());
        assertTrue(logs("LightService").isEmpty());
    }

    @Test
    public void aSecondDoInitKeepsTheServiceAndTakesTheNewMesh() {
        mesh.doInit("garden", "pw");
        // A second doInit asks for no new service start, yet the next autoConnect, the first
        // logged call, uses its mesh name and password.
        assertNull(shadowOf(app).getNextStartedService());
        mesh.autoConnect("AA:BB");
        assertTrue(logs("LightService").get(0).startsWith("autoConnect[{MESH_NAME=garden, PASSWORD=pw,"));
    }
}
