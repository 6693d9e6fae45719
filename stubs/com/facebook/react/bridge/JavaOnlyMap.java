// Stand-in for React Native's JavaOnlyMap: a Java-backed map, in place of the native one that needs libreactnativejni.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class JavaOnlyMap implements WritableMap {
    /**
     * This map keeps insertion order, so toString lists the keys as they were put. React Native's
     * JavaOnlyMap uses a HashMap, which has no set order.
     */
    private final Map<String, Object> backingMap = new LinkedHashMap<>();

    @Override
    public int getInt(String name) {
        return ((Number) backingMap.get(name)).intValue();
    }

    @Override
    public double getDouble(String name) {
        return ((Number) backingMap.get(name)).doubleValue();
    }

    @Override
    public String getString(String name) {
        return (String) backingMap.get(name);
    }

    @Override
    public ReadableArray getArray(String name) {
        return (ReadableArray) backingMap.get(name);
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        return new HashMap<>(backingMap);
    }

    @Override
    public void putInt(String key, int value) {
        backingMap.put(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        backingMap.put(key, value);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        backingMap.put(key, value);
    }

    @Override
    public void putString(String key, String value) {
        backingMap.put(key, value);
    }

    @Override
    public void putArray(String key, ReadableArray value) {
        backingMap.put(key, value);
    }

    @Override
    public void putMap(String key, ReadableMap value) {
        backingMap.put(key, value);
    }

    @Override
    public String toString() {
        return backingMap.toString();
    }
}
