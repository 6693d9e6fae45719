// Stand-in for React Native's ReactContext, on the app's Context. The host sets its current activity (on host
// resume) and hands it the activities' results. Each event emitted to JS is logged and kept in order, where a run,
// playing JS, reads it with getJSEvents().
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.AbstractMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
    private static final String TAG = "ReactNativeJS";

    private final List<Map.Entry<String, Object>> jsEvents = new CopyOnWriteArrayList<>();
    private final List<ActivityEventListener> activityEventListeners = new CopyOnWriteArrayList<>();
    private final DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter = (eventName, data) -> {
        Log.i(TAG, "event " + eventName + ": " + data);
        jsEvents.add(new AbstractMap.SimpleImmutableEntry<>(eventName, data));
    };
    private volatile Activity currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    /**
     * Any interface but the event emitter throws here; React Native returns its JS module.
     */
    public <T> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(eventEmitter);
    }

    public List<Map.Entry<String, Object>> getJSEvents() {
        return jsEvents;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void onHostResume(Activity activity) {
        currentActivity = activity;
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        activityEventListeners.add(listener);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : activityEventListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
