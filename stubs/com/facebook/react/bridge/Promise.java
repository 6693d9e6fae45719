// Stand-in for React Native's Promise: a JS promise; a run, playing JS, implements it.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(Throwable throwable);
}
