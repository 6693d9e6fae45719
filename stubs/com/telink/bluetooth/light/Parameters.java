// Stand-in for the Telink BLE mesh SDK (no registry serves it): an operation's parameters, by key.
package com.telink.bluetooth.light;

import java.util.LinkedHashMap;
import java.util.Map;

public class Parameters {
    static final String PREFIX = "com.telink.bluetooth.light.PARAM_";

    private final Map<String, Object> values = new LinkedHashMap<>();

    public static LeScanParameters createScanParameters() {
        return LeScanParameters.create();
    }

    public static LeAutoConnectParameters createAutoConnectParameters() {
        return new LeAutoConnectParameters();
    }

    public static LeUpdateParameters createUpdateParameters() {
        return new LeUpdateParameters();
    }

    public static LeRefreshNotifyParameters createRefreshNotifyParameters() {
        return new LeRefreshNotifyParameters();
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }

    public void setMeshName(String meshName) {
        set(PREFIX + "MESH_NAME", meshName);
    }

    public void setTimeoutSeconds(int timeoutSeconds) {
        set(PREFIX + "TIMEOUT_SECONDS", timeoutSeconds);
    }

    @Override
    public String toString() {
        return values.toString().replace(PREFIX, "");
    }
}
