/*
 * Starts the app through the shared harness and prints what came up. It then checks that exactly
 * eight modules registered under these names, in the package's order.
 */
package com.telbevan.smarthome;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

public class AppStartTest extends AppRun {

    @Test
    public void startsAndRegistersTheEightModules() {
        System.out.println("Started " + app.getClass().getSimpleName() + " with " + activity.getClass().getSimpleName()
                + "; modules: " + modules.keySet());
        assertEquals(Arrays.asList("RNAudio", "NativeAppInfo", "NativeLog", "NativeRouter", "JXNativeMesh",
                "JXNativeMeshController", "JXNativeMeshOTA", "JXNativeMeshScanner"), Arrays.asList(modules.keySet().toArray()));
    }
}
