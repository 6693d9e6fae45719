package com.telbevan.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.telbevan.meshlibtelink.native_api.NativeMesh2;
import com.telink.bluetooth.event.ServiceEvent;
import com.telink.bluetooth.light.Manufacture;
import com.telink.bluetooth.light.NotificationInfo;

import org.junit.Test;

public class NativeMesh2Test extends AppRun {

    @Test
    public void connectsWhenTheServiceIsUpAndForwardsItsEvents() {
        NativeMesh2 mesh2 = NativeMesh2.getInstance();
        mesh2.setReactContext(reactContext);
        mesh2.doInit("home", "secret", "factory", "fpass");
        createRequestedLightService();
        mesh2.setVenderID(0x212);
        assertEquals(0x212, Manufacture.getDefault().getVendorId());

        app.dispatchEvent(new ServiceEvent("com.telink.bluetooth.light.EVENT_SERVICE_CONNECTED"));
        assertTrue(logs("LightService").contains("autoConnect[{MESH_NAME=home, PASSWORD=secret, "
                + "AUTO_ENABLE_NOTIFICATION=true, TIMEOUT_SECONDS=10}]"));
        mesh2.startScan(100, 5);
        runMainThreadFor(100);
        assertTrue(logs("LightService").contains(
                "startScan[{MESH_NAME=home, OUT_OF_MESH=factory, TIMEOUT_SECONDS=5, SCAN_MODE=true}]"));

        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.telink.bluetooth.light.ACTION_NOTIFICATION")
                .putExtra("com.telink.bluetooth.light.EXTRA_NOTIFY", new NotificationInfo()));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        runMainThreadFor(0);
        assertEquals("[NOTIFICATION, BT_STATUS]", eventNames().toString());
        mesh2.destroy();
    }
}
