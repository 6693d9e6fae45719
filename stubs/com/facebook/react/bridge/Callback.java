// Stand-in for React Native's Callback: a JS function; a run, playing JS, implements it.
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
