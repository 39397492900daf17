/*
 * Gives React Native JavaScript access to billing. init, purchasePremium and rateApp forward to a
 * BazaarIABHandler. The handler's results return through the IPurchaseReceiver methods and are
 * sent to JavaScript as device events. Event and argument names are published as constants so
 * scripts can subscribe using the same strings. Purchases reach the store only after init, and
 * earlier requests wait in the handler's queue. Host destruction releases the handler's billing
 * resources.
 */
package ir.draveza.iab;

import android.content.Intent;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.HashMap;
import java.util.Map;

public class RNIABModule extends ReactContextBaseJavaModule implements LifecycleEventListener, IPurchaseReceiver {

    // reactnative callback event names
    public static final String CHECK_PREMIUM_EVENT_NAME = "checkPremium";
    public static final String PREMIUM_FAILURE_EVENT_NAME = "premiumFailure";
    public static final String INITIALIZED_EVENT_NAME = "billingInitialized";
    /**
     * Keys of the checkPremium event map, which carries the discount as an int and the token as a
     * string.
     */
    public static final String DISCOUNT_ARG = "discount";
    public static final String TOKEN_ARG = "token";

    protected ReactApplicationContext mContext;
    /**
     * Created in the constructor, so it can accept and queue purchase requests before init is
     * called.
     */
    protected IIABHandler purchaseHandler;

    @Override
    public String getName() {
        return "RNIABModule";
    }

    public RNIABModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;

        purchaseHandler = new BazaarIABHandler();
        reactContext.addLifecycleEventListener(this);

    }

    /**
     * Not exposed to JavaScript. It is meant for the hosting activity to pass its activity results
     * into, and it returns whether the handler consumed them.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        return purchaseHandler.handleActivityResult(requestCode, resultCode, data);
    }

    @ReactMethod
    public void purchasePremium(Integer discount) {

        // A null discount from JavaScript means premium_0. The current activity may be null when
        // no screen is shown.
        if (discount == null ) discount = 0;
        purchaseHandler.purchasePremiumAsync(discount, mContext.getCurrentActivity());
    }

    @ReactMethod
    public void rateApp() {
        purchaseHandler.rateApp(mContext.getCurrentActivity());
    }

    /**
     * Init the in-app Billing service.
     * call it after initializing main script.
     * */
    @ReactMethod
    public void init()
    {
        // Passing this module as the receiver is what turns handler callbacks into the events
        // below.
        purchaseHandler.initialize(mContext, this);
    }

    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();
        // Each key equals its value, so JavaScript reading constants.checkPremium gets
        // "checkPremium".
        constants.put("checkPremium", CHECK_PREMIUM_EVENT_NAME);
        constants.put("premiumFailure", PREMIUM_FAILURE_EVENT_NAME);
        constants.put("billingInitialized", INITIALIZED_EVENT_NAME);
        constants.put("discount_arg", DISCOUNT_ARG);
        constants.put("token_arg", TOKEN_ARG);
        return constants;
    }


    // callbacks
    public void dispatchInitialized() {
        WritableMap params = Arguments.createMap();
        // The event carries an empty map, since only its arrival matters.
        mContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(INITIALIZED_EVENT_NAME, params); // just tell us if everything went fine
    }

    public void checkPremiumPurchase(Integer discount, String purchaseToken) {

        WritableMap params = Arguments.createMap();
        // The Integer discount is unboxed here.
        params.putInt(DISCOUNT_ARG, discount);
        params.putString(TOKEN_ARG, purchaseToken);
        mContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(CHECK_PREMIUM_EVENT_NAME, params);

    }

    public void dispatchPurchaseFailure() {
        WritableMap params = Arguments.createMap();
        mContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(PREMIUM_FAILURE_EVENT_NAME, params);
    }

    @Override
    public void onHostResume() {
    }

    @Override
    public void onHostPause() {

    }

    @Override
    public void onHostDestroy() {
        // Afterwards the handler has no processor, so a later purchasePremium is queued until init
        // runs again.
        purchaseHandler.destroy();
    }
}
