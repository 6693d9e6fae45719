/*
 * Tests that NativeMesh2, set up before each test with a mesh name, password and factory name and
 * a requested light service, passes its settings to the light service and forwards the mesh events
 * to JS. Each test drives the stub SDK, either through app.dispatchEvent or through broadcasts,
 * and then checks the LightService log lines or the events emitted to JS. The mesh is destroyed
 * after every test.
 */
package com.telbevan.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.telbevan.meshlibtelink.native_api.NativeMesh2;
import com.telink.bluetooth.event.DeviceEvent;
import com.telink.bluetooth.event.ServiceEvent;
import com.telink.bluetooth.light.Manufacture;
import com.telink.bluetooth.light.NotificationInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

public class NativeMesh2Test extends AppRun {

    private NativeMesh2 mesh2;

    @Before
    public void setUpMesh2() {
        mesh2 = NativeMesh2.getInstance();
        mesh2.setReactContext(reactContext);
        // "home" and "secret" come back as MESH_NAME and PASSWORD in the autoConnect log, and
        // "factory" as OUT_OF_MESH in the scan log.
        mesh2.doInit("home", "secret", "factory", "fpass");
        createRequestedLightService();
    }

    @After
    public void destroyMesh2() {
        mesh2.destroy();
    }

    /**
     * One notification broadcast plus one Bluetooth-off broadcast must give exactly these two
     * events in this order, so a receiver registered twice would show up as a repeated name.
     */
    private void assertNotificationAndBluetoothOffAreForwardedOnce() {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.telink.bluetooth.light.ACTION_NOTIFICATION")
                .putExtra("com.telink.bluetooth.light.EXTRA_NOTIFY", new NotificationInfo()));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        // Both kinds of broadcast are delivered on the main thread, so its queued work has to run
        // before the events are read.
        runMainThreadFor(0);
        assertEquals("[NOTIFICATION, BT_STATUS]", eventNames().toString());
    }

    @Test
    public void connectsWhenTheServiceIsUpAndForwardsItsEvents() {
        mesh2.setVenderID(0x212);
        assertEquals(0x212, Manufacture.getDefault().getVendorId());

        // A service-connected event alone starts the auto-connect with a fixed 10-second timeout
        // and notifications enabled.
        app.dispatchEvent(new ServiceEvent("com.telink.bluetooth.light.EVENT_SERVICE_CONNECTED"));
        assertTrue(logs("LightService").contains("autoConnect[{MESH_NAME=home, PASSWORD=secret, "
                + "AUTO_ENABLE_NOTIFICATION=true, TIMEOUT_SECONDS=10}]"));
        // The 5 comes back as TIMEOUT_SECONDS, and the log is read only after the main thread has
        // run for 100, the first argument.
        mesh2.startScan(100, 5);
        runMainThreadFor(100);
        assertTrue(logs("LightService").contains(
                "startScan[{MESH_NAME=home, OUT_OF_MESH=factory, TIMEOUT_SECONDS=5, SCAN_MODE=true}]"));

        assertNotificationAndBluetoothOffAreForwardedOnce();
    }

    @Test
    public void initAfterAServiceDisconnectForwardsEachBroadcastOnce() {
        app.dispatchEvent(new ServiceEvent("com.telink.bluetooth.light.EVENT_SERVICE_DISCONNECTED"));
        // This is the second doInit in the test, since setUp already ran one, and each broadcast
        // must still arrive only once.
        mesh2.doInit("home", "secret", "factory", "fpass");
        assertNotificationAndBluetoothOffAreForwardedOnce();
    }

    @Test
    public void sendsEachLampStatusOnce() {
        // Listeners are registered again after setUp's doInit, yet each status must reach JS only
        // once.
        mesh2.registerEventListeners();
        for (int status : new int[]{0, 3, 4, 10}) {
            app.dispatchEvent(new DeviceEvent(DeviceEvent.STATUS_CHANGED, lamp("AA:BB", 5, status)));
        }
        // Of the statuses 0, 3, 4 and 10, only 10 is not sent to JS.
        assertEquals("[0, 3, 4]", Arrays.toString(events("STATUS_CHANGED").stream().mapToInt(map -> map.getInt("status")).toArray()));
    }
}
