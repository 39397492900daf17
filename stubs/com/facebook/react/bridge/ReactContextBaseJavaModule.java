// Stand-in for React Native's ReactContextBaseJavaModule: the base of a native module that JS calls.
package com.facebook.react.bridge;

import java.util.Map;

public abstract class ReactContextBaseJavaModule implements NativeModule {

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
    }

    /** Constants that JS reads from the module; none unless the module gives some. */
    public Map<String, Object> getConstants() {
        return null;
    }
}
