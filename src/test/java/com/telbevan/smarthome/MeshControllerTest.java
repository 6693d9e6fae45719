/*
 * Tests the mesh controller module against a light service that the harness creates directly. Lamp
 * notifications broadcast locally must reach JavaScript as NOTIFICATION events, and each send
 * method must reach the service as the logged calls, with opcodes cast to signed bytes. doInit
 * runs before each test and destroy runs after it.
 */
package com.telbevan.smarthome;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.telbevan.meshlibtelink.reactmodule.JXNativeMeshController;
import com.telink.bluetooth.light.AdvanceStrategy;
import com.telink.bluetooth.light.NotificationInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class MeshControllerTest extends AppRun {
    private JXNativeMeshController controller;

    @Before
    public void initController() {
        createLightService(null);
        controller = module("JXNativeMeshController");
        controller.doInit();
    }

    @After
    public void destroyController() {
        controller.destroy();
    }

    @Test
    public void sendsEachLampNotificationToJsOnce() {
        // A second doInit must not double the delivery: the test still expects exactly one event.
        controller.doInit();
        NotificationInfo info = new NotificationInfo();
        info.opcode = 0xDC;
        info.src = 5;
        info.params = new byte[]{1, -1};
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.telink.bluetooth.light.ACTION_NOTIFICATION")
                .putExtra("com.telink.bluetooth.light.EXTRA_NOTIFY", info));
        // Local broadcasts are delivered through the main looper, so it has to run before the
        // event exists.
        runMainThreadFor(0);
        // The opcode 0xDC comes out as 220 and the byte -1 as 255, so JavaScript gets unsigned
        // values.
        assertEquals("[{opcode=220, srcAddress=5, params=[1, 255]}]", events("NOTIFICATION").toString());
    }

    @Test
    public void sendsCommandsNowAndQueuedPerTargetInOrder() {
        controller.setCommandPeriod(300);
        assertEquals(300, AdvanceStrategy.getDefault().getCommandPeriod());
        controller.sendCommandNoResponse(0xD0, 5, array(1, 2));
        controller.sendCommandNoResponseImmediate(0xD0, 6, array(3));
        controller.sendCommandNoResponseToMultiTarget(0xE2, array(1, 2), array(9), false);
        WritableArray paramsArray = Arguments.createArray();
        paramsArray.pushArray(array(7));
        paramsArray.pushArray(array(8, 8));
        controller.sendDiverseCommandNoResponseToMultiTarget(array(0xD0, 0xE2), array(3, 4), paramsArray, true);
        runMainThreadFor(0);
        List<String> log = logs("LightService");
        // Cast to bytes, 0xD0 logs as -48 and 0xE2 as -30. The multi-target call sends one command
        // per address with the shared params. The diverse call pairs each opcode with the address
        // and the params at the same index.
        assertEquals(Arrays.asList(
                "sendCommandNoResponse[-48, 5, [1, 2]]",
                "sendCommandNoResponseImmediate[-48, 6, [3]]",
                "sendCommandNoResponse[-30, 1, [9]]",
                "sendCommandNoResponse[-30, 2, [9]]",
                "sendCommandNoResponseImmediate[-48, 3, [7]]",
                "sendCommandNoResponseImmediate[-30, 4, [8, 8]]"), log);
    }
}
