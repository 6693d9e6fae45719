package com.telbevan.meshlibtelink;

import com.telink.bluetooth.light.LightService;

/**
 * The app's light service on the Telink SDK's base; Instance() is the running service, null until Android creates
 * it.
 */
public class TelinkLightService extends LightService {

    private static TelinkLightService mThis;

    /**
     * Null until Android runs onCreate and again after onDestroy, so callers must handle a missing
     * service.
     */
    public static TelinkLightService Instance() {
        return mThis;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set only after the SDK's own setup has run.
        mThis = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mThis = null;
    }
}
