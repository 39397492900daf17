package ir.draveza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Map;

/**
 * The calls that JS makes, once, on a device with the Google TTS engine and the market's billing
 * service, printing what comes back. Run it with: mvn -B test -Dtest=DravezaExample
 */
@RunWith(RobolectricTestRunner.class)
public class DravezaExample {

    @Test
    public void run() {
        ReactHost host = new ReactHost().installEngineAndMarket().start();

        // The engine reports that it is ready, then JS speaks two texts.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        host.tts.speak("Hello", "greeting");
        host.tts.speak("Goodbye", "farewell");
        host.idle();

        host.billing.init();
        host.idle();
        host.billing.purchasePremium(30);
        ShadowActivity.IntentSenderRequest purchaseFlow = shadowOf(host.activity).getLastIntentSenderRequest();
        purchaseFlow.send();
        System.out.println("purchase flow, request " + purchaseFlow.requestCode + ": "
                + shadowOf(host.app).getNextStartedActivity().getExtras());
        // The market's purchase screen answers that the user cancelled.
        shadowOf(host.activity).callOnActivityResult(purchaseFlow.requestCode, Activity.RESULT_CANCELED,
                new Intent().putExtra("RESPONSE_CODE", 1));

        host.billing.rateApp();
        Intent rate = shadowOf(host.activity).getNextStartedActivity();
        System.out.println("rate: " + rate.getAction() + " " + rate.getDataString() + " in " + rate.getPackage());
        for (Map.Entry<String, Object> event : host.context.emittedEvents) {
            System.out.println("event " + event.getKey() + " " + event.getValue());
        }
    }
}
