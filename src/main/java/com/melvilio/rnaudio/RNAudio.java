/*
 * Exposes the audio scan to JS as the module "RNAudio" by forwarding to the shared RNAudioManager
 * singleton. queryAudio starts a background scan, and getQueriedAudioList returns whatever earlier
 * scans have gathered so far.
 */
package com.melvilio.rnaudio;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class RNAudio extends ReactContextBaseJavaModule {

    private static final String MODULE_NAME = "RNAudio";

    private ReactApplicationContext reactContext;
    private RNAudioManager nativeAudioManager = RNAudioManager.getInstance();

    public RNAudio(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        // The manager is a process-wide singleton, so each new module instance replaces the
        // context it emits events through.
        nativeAudioManager.setReactContext(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void queryAudio(){
        nativeAudioManager.queryAudio();
    }

    @ReactMethod
    public void getQueriedAudioList(Callback callback) {
        // Answers at once with a snapshot of all tracks collected so far plus the time of the last
        // queryAudio call; it does not wait for a running scan.
        callback.invoke(nativeAudioManager.getQueriedAudioListMap());
    }

}
