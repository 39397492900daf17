// Stand-in for React Native's NativeModule: JS finds a module by the name it returns.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
