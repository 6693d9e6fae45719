// Stand-in for the Telink BLE mesh SDK's application base (no registry serves the SDK). It keeps the SDK's event
// listeners and dispatches events to them; here a run, playing the lamps, fires them with dispatchEvent. A lamp's
// login (status 3) makes it the connected device, and its logout (status 4) clears it.
package com.telink;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.telink.bluetooth.event.DeviceEvent;
import com.telink.bluetooth.light.DeviceInfo;
import com.telink.bluetooth.light.LightService;
import com.telink.util.Event;
import com.telink.util.EventListener;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class TelinkApplication extends Application {
    private static final String TAG = "TelinkApplication";
    private static final int STATUS_LOGIN = 3;
    private static final int STATUS_LOGOUT = 4;

    private static TelinkApplication mThis;

    private final Map<String, Set<EventListener<String>>> listeners = new ConcurrentHashMap<>();
    private volatile DeviceInfo connectDevice;

    public static TelinkApplication getInstance() {
        return mThis;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mThis = this;
    }

    public void doInit() {
        Log.i(TAG, "doInit");
    }

    public void startLightService(Class<? extends LightService> serviceClass) {
        startService(new Intent(this, serviceClass));
    }

    public void addEventListener(String eventType, EventListener<String> listener) {
        listeners.computeIfAbsent(eventType, type -> new CopyOnWriteArraySet<>()).add(listener);
    }

    public void removeEventListener(EventListener<String> listener) {
        for (Set<EventListener<String>> typeListeners : listeners.values()) {
            typeListeners.remove(listener);
        }
    }

    public void dispatchEvent(Event<String> event) {
        if (event instanceof DeviceEvent && DeviceEvent.STATUS_CHANGED.equals(event.getType())) {
            DeviceInfo deviceInfo = ((DeviceEvent) event).getArgs();
            if (deviceInfo.status == STATUS_LOGIN) {
                connectDevice = deviceInfo;
            } else if (deviceInfo.status == STATUS_LOGOUT) {
                connectDevice = null;
            }
        }
        Set<EventListener<String>> typeListeners = listeners.get(event.getType());
        if (typeListeners != null) {
            for (EventListener<String> listener : typeListeners) {
                listener.performed(event);
            }
        }
    }

    public DeviceInfo getConnectDevice() {
        return connectDevice;
    }
}
