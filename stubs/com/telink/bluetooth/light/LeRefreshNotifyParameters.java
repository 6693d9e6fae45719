// Stand-in for the Telink BLE mesh SDK (no registry serves it): the parameters of the lamps' status refresh.
package com.telink.bluetooth.light;

public class LeRefreshNotifyParameters extends Parameters {

    public void setRefreshRepeatCount(int count) {
        set(PREFIX + "REFRESH_REPEAT_COUNT", count);
    }

    public void setRefreshInterval(int intervalMillis) {
        set(PREFIX + "REFRESH_INTERVAL", intervalMillis);
    }
}
