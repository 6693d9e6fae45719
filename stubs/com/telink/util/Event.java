// Stand-in for the Telink BLE mesh SDK (no registry serves it): an event of a type.
package com.telink.util;

public class Event<T> {
    private final T type;

    public Event(T type) {
        this.type = type;
    }

    public T getType() {
        return type;
    }
}
