package com.telbevan.smarthome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.telbevan.meshlibtelink.TelinkLightService;
import com.telink.bluetooth.light.DeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as a phone and React Native would: Robolectric creates MainApplication and launches MainActivity,
 * the app's package creates its modules on a ReactApplicationContext, and the host resumes with the activity. The
 * tests then play JavaScript.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
    protected MainApplication app;
    protected Activity activity;
    protected ReactApplicationContext reactContext;
    /**
     * Insertion order is kept, so the map lists modules in the order the package created them,
     * which AppStartTest compares.
     */
    protected final Map<String, NativeModule> modules = new LinkedHashMap<>();
    private ServiceController<TelinkLightService> lightService;

    @Before
    public void startApp() {
        app = (MainApplication) RuntimeEnvironment.getApplication();
        // The activity is launched before the modules exist, so the resume below can hand it to
        // them.
        activity = Robolectric.setupActivity(MainActivity.class);
        reactContext = new ReactApplicationContext(app);
        for (NativeModule module : app.getReactNativeHost().createNativeModules(reactContext)) {
            // Modules are keyed by getName(); two modules with the same name would leave only the
            // later one.
            modules.put(module.getName(), module);
        }
        // Resumed only after every module exists, so each module that listens to the host
        // lifecycle receives the resume.
        reactContext.onHostResume(activity);
    }

    @SuppressWarnings("unchecked")
    protected <T extends NativeModule> T module(String name) {
        // An unknown name returns null. A wrong target type fails with ClassCastException where
        // the result is assigned.
        return (T) modules.get(name);
    }

    /** The names of the events that JS has received, in order. */
    protected List<String> eventNames() {
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, Object> event : reactContext.getJSEvents()) {
            names.add(event.getKey());
        }
        return names;
    }

    /** The params of each event of that name that JS has received. */
    protected List<ReadableMap> events(String name) {
        List<ReadableMap> params = new ArrayList<>();
        for (Map.Entry<String, Object> event : reactContext.getJSEvents()) {
            if (event.getKey().equals(name)) {
                params.add((ReadableMap) event.getValue());
            }
        }
        return params;
    }

    /** Android's part: creates the light service that the app asked it to start. */
    protected void createRequestedLightService() {
        Intent intent = shadowOf(app).getNextStartedService();
        // Fails if the app started some other service first. Throws if the app started none at
        // all.
        assertEquals(TelinkLightService.class.getName(), intent.getComponent().getClassName());
        createLightService(intent);
    }

    /** Android's part: creates the app's light service. */
    protected void createLightService(Intent intent) {
        // The intent may be null; several tests create the service without one.
        lightService = Robolectric.buildService(TelinkLightService.class, intent).create();
    }

    @After
    public void destroyLightService() {
        // Only tests that created the service have one to destroy.
        if (lightService != null) {
            lightService.destroy();
        }
    }

    /** Lets the main thread run what is due in that many milliseconds. */
    protected static void runMainThreadFor(long millis) {
        // Zero runs only the tasks that are already due.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** A lamp, as the mesh reports it. */
    protected static DeviceInfo lamp(String mac, int meshAddress, int status) {
        DeviceInfo lamp = new DeviceInfo();
        lamp.macAddress = mac;
        lamp.meshAddress = meshAddress;
        lamp.status = status;
        // "factory" matches the factory mesh name the tests configure, so these lamps count as
        // factory-mesh lamps.
        lamp.meshName = "factory";
        // JS receives this key as [1, -2].
        lamp.longTermKey = new byte[]{1, -2};
        return lamp;
    }

    /** The messages logged under the tag, in order. */
    protected static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** A JS array of numbers and strings. */
    protected static WritableArray array(Object... values) {
        WritableArray array = Arguments.createArray();
        for (Object value : values) {
            if (value instanceof Integer) {
                array.pushInt((Integer) value);
            } else {
                // Anything that is not an Integer is cast to String, so other types throw.
                array.pushString((String) value);
            }
        }
        return array;
    }
}
