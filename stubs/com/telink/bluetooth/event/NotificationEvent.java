// Stand-in for the Telink BLE mesh SDK (no registry serves it): a notification from a lamp.
package com.telink.bluetooth.event;

import com.telink.bluetooth.light.NotificationInfo;
import com.telink.bluetooth.light.OnlineStatusNotificationParser;
import com.telink.util.Event;

public class NotificationEvent extends Event<String> {
    private final NotificationInfo args;

    public NotificationEvent(String type, NotificationInfo args) {
        super(type);
        this.args = args;
    }

    public NotificationInfo getArgs() {
        return args;
    }

    /** An online-status notification's lamps. */
    public Object parse() {
        return OnlineStatusNotificationParser.parse(args.params);
    }
}
