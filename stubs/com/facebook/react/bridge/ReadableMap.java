// Stand-in for React Native's ReadableMap: a map that JS passes.
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
    int getInt(String name);

    double getDouble(String name);

    String getString(String name);

    ReadableArray getArray(String name);

    HashMap<String, Object> toHashMap();
}
