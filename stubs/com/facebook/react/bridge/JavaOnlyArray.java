// Stand-in for React Native's JavaOnlyArray: a Java-backed array, in place of the native one that needs libreactnativejni.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class JavaOnlyArray implements WritableArray {
    private final List<Object> backingList = new ArrayList<>();

    @Override
    public int size() {
        return backingList.size();
    }

    @Override
    public int getInt(int index) {
        return ((Number) backingList.get(index)).intValue();
    }

    @Override
    public String getString(int index) {
        return (String) backingList.get(index);
    }

    @Override
    public ReadableArray getArray(int index) {
        return (ReadableArray) backingList.get(index);
    }

    @Override
    public ReadableMap getMap(int index) {
        return (ReadableMap) backingList.get(index);
    }

    @Override
    public void pushInt(int value) {
        backingList.add(value);
    }

    @Override
    public void pushString(String value) {
        backingList.add(value);
    }

    @Override
    public void pushArray(ReadableArray array) {
        backingList.add(array);
    }

    @Override
    public void pushMap(ReadableMap map) {
        backingList.add(map);
    }

    @Override
    public String toString() {
        return backingList.toString();
    }
}
