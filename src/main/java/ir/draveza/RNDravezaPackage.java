package ir.draveza;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import ir.draveza.iab.RNIABModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers this app's native modules with React Native: the app adds it to its list of packages.
 */
public class RNDravezaPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(new RNTTSModule(reactContext), new RNIABModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
