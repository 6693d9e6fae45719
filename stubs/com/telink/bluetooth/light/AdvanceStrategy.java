// Stand-in for the Telink BLE mesh SDK (no registry serves it): the strategy for sending commands, here their period.
package com.telink.bluetooth.light;

public class AdvanceStrategy {
    private static final AdvanceStrategy DEFAULT = new AdvanceStrategy();

    private int commandPeriod;

    public static AdvanceStrategy getDefault() {
        return DEFAULT;
    }

    public int getCommandPeriod() {
        return commandPeriod;
    }

    public void setCommandPeriod(int commandPeriod) {
        this.commandPeriod = commandPeriod;
    }
}
