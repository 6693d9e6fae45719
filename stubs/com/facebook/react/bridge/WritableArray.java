// Stand-in for React Native's WritableArray: an array that goes to JS.
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {
    void pushInt(int value);

    void pushString(String value);

    void pushArray(ReadableArray array);

    void pushMap(ReadableMap map);
}
