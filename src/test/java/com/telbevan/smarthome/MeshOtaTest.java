/*
 * Tests the firmware update module. startMeshOTA scans the mesh, connects when the scan finds the
 * given MAC, logs in, sends commands and starts the upload once the lamp answers. JavaScript gets
 * PROGRESS, UPDATE_FINISH or UPDATE_TIMEOUT events along the way. Each test drives these steps by
 * dispatching the SDK's events through the application and then reading the light service's log.
 */
package com.telbevan.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telbevan.meshlibtelink.reactmodule.JXNativeMeshOTA;
import com.telink.bluetooth.event.DeviceEvent;
import com.telink.bluetooth.event.LeScanEvent;
import com.telink.bluetooth.event.NotificationEvent;
import com.telink.bluetooth.light.NotificationInfo;
import com.telink.bluetooth.light.OtaDeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MeshOtaTest extends AppRun {
    private JXNativeMeshOTA ota;

    @Before
    public void initOta() throws Exception {
        createLightService(null);
        File folder = new File(app.getFilesDir(), "otau");
        folder.mkdirs();
        Files.write(new File(folder, "LAMP_V2.bin").toPath(), new byte[]{1, 2, 3});
        ota = module("JXNativeMeshOTA");
        ota.doInit("home", "secret");
        ota.addEventListener();
    }

    @After
    public void destroyOta() {
        ota.destroy();
    }

    /**
     * Counts the light service log messages with this prefix, for example how often connect was
     * called.
     */
    private long logged(String prefix) {
        return logs("LightService").stream().filter(message -> message.startsWith(prefix)).count();
    }

    @Test
    public void listsTheFirmwareFilesOfLocalFilesAndAssets() {
        List<Object> answers = new ArrayList<>();
        ota.getMeshOTAFileList("localFile", args -> answers.addAll(Arrays.asList(args)));
        ota.getMeshOTAFileList("assets", args -> answers.addAll(Arrays.asList(args)));
        // Local files are listed from the otau folder written before the test, and the assets
        // answer must hold only LIGHT_V3.1.bin.
        assertEquals("[[LAMP_V2.bin], [LIGHT_V3.1.bin]]", answers.toString());
    }

    @Test
    public void updatesTheLampWithALocalFirmwareFile() {
        ota.startMeshOTA("LAMP_V2.bin", "localFile", "AA:BB");
        assertTrue(logs("LightService").contains("startScan[{MESH_NAME=home, TIMEOUT_SECONDS=15, SCAN_MODE=false}]"));
        app.dispatchEvent(new LeScanEvent("com.telink.bluetooth.light.EVENT_LE_SCAN", lamp("AA:BB", 7, 0)));
        assertTrue(logs("LightService").contains("connect[AA:BB, 10]"));
        app.dispatchEvent(new DeviceEvent(DeviceEvent.STATUS_CHANGED, lamp("AA:BB", 7, 1)));
        // The status 1 report is followed by a login with two 16-entry byte arrays, zero-padded at
        // the end.
        assertTrue(logs("LightService").contains(
                "login[[104, 111, 109, 101, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0], "
                        + "[115, 101, 99, 114, 101, 116, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0]]"));
        app.dispatchEvent(new DeviceEvent(DeviceEvent.STATUS_CHANGED, lamp("AA:BB", 7, 3)));
        // Status 3 then sends the opcode -57 command to address 65535 with no params.
        assertTrue(logs("LightService").contains("sendCommandNoResponse[-57, 65535, []]"));

        // The same opcode to address 0 is expected only after the main thread has run 3060 ms.
        runMainThreadFor(3060);
        assertTrue(logs("LightService").contains("sendCommandNoResponse[-57, 0, []]"));
        NotificationInfo otaState = new NotificationInfo();
        otaState.params = new byte[]{5, 0};
        // A state notification with params 5, 0 starts the upload of the file's three bytes.
        app.dispatchEvent(new NotificationEvent("com.telink.bluetooth.light.GET_DEVICE_STATE", otaState));
        assertTrue(logs("LightService").contains("startOta[[1, 2, 3]]"));

        OtaDeviceInfo progress = new OtaDeviceInfo();
        progress.macAddress = "AA:BB";
        progress.status = 52;
        progress.progress = 40;
        app.dispatchEvent(new DeviceEvent(DeviceEvent.STATUS_CHANGED, progress));
        // An OtaDeviceInfo status change carries progress 40 to a PROGRESS event. The later lamp
        // status 50 ends the run with UPDATE_FINISH, whose version matches the V2 in the file
        // name.
        app.dispatchEvent(new DeviceEvent(DeviceEvent.STATUS_CHANGED, lamp("AA:BB", 7, 50)));
        assertEquals("[{Progress=40}]", events("PROGRESS").toString());
        assertEquals("[{version=V2}]", events("UPDATE_FINISH").toString());
    }

    @Test
    public void aScanThatEndsWithoutTheLampTimesOut() {
        ota.startMeshOTA("LAMP_V2.bin", "localFile", "AA:BB");
        app.dispatchEvent(new LeScanEvent("com.telink.bluetooth.light.EVENT_LE_SCAN", lamp("CC:DD", 8, 0)));
        app.dispatchEvent(new LeScanEvent("com.telink.bluetooth.light.EVENT_LE_SCAN_COMPLETED", null));
        assertEquals(0, logged("connect"));
        // A scan that completes without the target MAC reports UPDATE_TIMEOUT and never connects
        // to the other lamp.
        assertEquals(1, events("UPDATE_TIMEOUT").size());

        app.dispatchEvent(new LeScanEvent("com.telink.bluetooth.light.EVENT_LE_SCAN_COMPLETED", null));
        // A second completion sends nothing more, so the timeout is reported once per run.
        assertEquals(1, events("UPDATE_TIMEOUT").size());

        // The second run is set up with doInit and addEventListener again; a scan timeout then
        // reports the second UPDATE_TIMEOUT.
        ota.doInit("home", "secret");
        ota.addEventListener();
        ota.startMeshOTA("LAMP_V2.bin", "localFile", "AA:BB");
        app.dispatchEvent(new LeScanEvent("com.telink.bluetooth.light.EVENT_LE_SCAN_TIMEOUT", null));
        assertEquals(2, events("UPDATE_TIMEOUT").size());
    }

    @Test
    public void aMissingFirmwareFileEndsTheUpdateBeforeAnyScan() {
        ota.startMeshOTA("LAMP_V9.bin", "localFile", "AA:BB");
        // An unknown file name is reported as UPDATE_TIMEOUT at once, and no scan is started.
        assertEquals(1, events("UPDATE_TIMEOUT").size());
        assertEquals(0, logged("startScan"));
    }

    @Test
    public void aLampThatDropsDuringTheUpdateIsConnectedAgain() {
        ota.startMeshOTA("LAMP_V2.bin", "localFile", "AA:BB");
        app.dispatchEvent(new LeScanEvent("com.telink.bluetooth.light.EVENT_LE_SCAN", lamp("AA:BB", 7, 0)));
        app.dispatchEvent(new DeviceEvent(DeviceEvent.STATUS_CHANGED, lamp("AA:BB", 7, 1)));
        app.dispatchEvent(new DeviceEvent(DeviceEvent.STATUS_CHANGED, lamp("AA:BB", 7, 51)));
        app.dispatchEvent(new LeScanEvent("com.telink.bluetooth.light.EVENT_LE_SCAN", lamp("AA:BB", 7, 0)));
        // Status 51 after the login, followed by a new scan hit for the lamp, must lead to a
        // second connect.
        assertEquals(2, logged("connect"));
    }

    @Test
    public void connectsALampAndStopsTheUpdate() {
        ota.connectDevice("AA:BB");
        ota.sendStopMeshOTACommand();
        List<String> log = logs("LightService");
        assertEquals(Arrays.asList("idleMode[true]", "connect[AA:BB, 10]", "sendCommandNoResponse[-58, 65535, [-2, -1]]"),
                log.subList(log.size() - 3, log.size()));
        app.dispatchEvent(new LeScanEvent("com.telink.bluetooth.light.EVENT_LE_SCAN_COMPLETED", null));
        // With no update started, a completed scan sends no event to JavaScript.
        assertTrue(eventNames().isEmpty());
    }
}
