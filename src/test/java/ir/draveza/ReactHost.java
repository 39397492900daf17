package ir.draveza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.android.vending.billing.MarketBillingService;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import ir.draveza.iab.RNIABModule;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.HashMap;
import java.util.Map;

/**
 * The React Native host's part, for the example and the tests: the device, the app's activity, the
 * React context around the application, and the modules that the package gives, found by name.
 */
class ReactHost {

    /** The app's activity: it hands purchase results on to the billing module. */
    public static class HostActivity extends Activity {
        RNIABModule billing;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            billing.handleActivityResult(requestCode, resultCode, data);
        }
    }

    final Application app = RuntimeEnvironment.getApplication();
    final MarketBillingService market = new MarketBillingService(app);
    HostActivity activity;
    ReactApplicationContext context;
    RNTTSModule tts;
    RNIABModule billing;

    /** Installs the Google TTS engine and the market's billing service on the device. */
    ReactHost installEngineAndMarket() {
        PackageInfo googleTts = new PackageInfo();
        googleTts.packageName = RNTTSModule.GoogleTTSPackage;
        shadowOf(app.getPackageManager()).installPackage(googleTts);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "MarketBillingService"), market);
        return this;
    }

    /** Starts the app and takes its modules from the package, as React Native does. */
    ReactHost start() {
        // The billing library loads owned purchases on an AsyncTask: run it in place.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        context = new ReactApplicationContext(app);
        Map<String, NativeModule> modules = new HashMap<>();
        for (NativeModule module : new RNDravezaPackage().createNativeModules(context)) {
            modules.put(module.getName(), module);
        }
        tts = (RNTTSModule) modules.get("RNTTSModule");
        billing = (RNIABModule) modules.get("RNIABModule");
        activity.billing = billing;
        context.onHostResume(activity);
        return this;
    }

    /** Lets the main looper deliver what the engine and the market posted. */
    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
