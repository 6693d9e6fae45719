// Stand-in for the Telink BLE mesh SDK (no registry serves it): told of the events of the types it listens to.
package com.telink.util;

public interface EventListener<T> {
    void performed(Event<T> event);
}
