/*
 * Checks the text-to-speech module against Robolectric's TextToSpeech shadow, here replaced by a
 * subclass that also ends silences. A test starts the host, takes the engine instance made for the
 * module and calls its init listener with the status to try. It then speaks through the module and
 * reads both what the engine was given and which utteranceEnded events reached emittedEvents.
 * Other tests start without the engine to reach the download notice, or destroy and resume the
 * host to see the engine shut down and a new one made.
 */
package ir.draveza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.speech.tts.TextToSpeech;

import com.facebook.react.bridge.ReactMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RNTTSModuleTest.ShadowSilenceEngine.class)
public class RNTTSModuleTest {

    /** Robolectric's engine does not play silence; this one ends it at once, as the engine would. */
    @Implements(TextToSpeech.class)
    public static class ShadowSilenceEngine extends ShadowTextToSpeech {
        /**
         * Stays -1 until a silence is queued; after that it holds the queue mode that pauseFor
         * passed.
         */
        int silenceQueueMode = -1;

        @Implementation
        protected int playSilentUtterance(long durationInMs, int queueMode, String utteranceId) {
            silenceQueueMode = queueMode;
            // Ending the silence at once through the module's listener lets the pause's end be
            // seen after one idle, with no time having to pass.
            getUtteranceProgressListener().onDone(utteranceId);
            return TextToSpeech.SUCCESS;
        }
    }

    private ReactHost host;
    private ShadowSilenceEngine engine;

    private void startWithEngine(int initStatus) {
        host = new ReactHost().installEngineAndMarket().start();
        // Config makes the shadow this subclass, so the latest engine's shadow can be taken as
        // one.
        engine = Shadow.extract(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The status passed decides whether the module will speak: SUCCESS lets it, while ERROR
        // leaves every speak dropped.
        engine.getOnInitListener().onInit(initStatus);
    }

    private List<Object> endedUtterances() {
        // Idles first, so that end reports posted to the main looper are among emittedEvents; each
        // event's payload map gives its utteranceId.
        host.idle();
        return host.context.emittedEvents.stream().filter(e -> e.getKey().equals("utteranceEnded"))
                .map(e -> ((Map<?, ?>) e.getValue()).get("utteranceId")).collect(Collectors.toList());
    }

    @Test
    public void speakQueuesTextsInOrderAndReportsEachEnd() {
        startWithEngine(TextToSpeech.SUCCESS);
        host.tts.speak("Hello", "a");
        host.tts.speak("Goodbye", "b");
        // A successful init leaves the engine set to US English.
        assertEquals(Locale.US, engine.getCurrentLanguage());
        assertEquals(List.of("Hello", "Goodbye"), engine.getSpokenTextList());
        // Queued with QUEUE_ADD, Goodbye waits for Hello instead of cutting it off, and the ends
        // arrive as a, then b.
        assertEquals(TextToSpeech.QUEUE_ADD, engine.getQueueMode());
        assertEquals(List.of("a", "b"), endedUtterances());
    }

    @Test
    public void speakIsDroppedUntilTheEngineReportsSuccess() {
        startWithEngine(TextToSpeech.ERROR);
        host.tts.speak("Hello", "a");
        assertTrue(engine.getSpokenTextList().isEmpty());
        assertTrue(endedUtterances().isEmpty());
    }

    @Test
    public void pauseForQueuesSilenceReportedWithTheModuleHash() {
        startWithEngine(TextToSpeech.SUCCESS);
        host.tts.pauseFor(500);
        assertEquals(TextToSpeech.QUEUE_ADD, engine.silenceQueueMode);
        // A pause takes no id from the caller: its end comes back under the module's own hashCode,
        // as a string.
        assertEquals(List.of(String.valueOf(host.tts.hashCode())), endedUtterances());
    }

    @Test
    public void stopCutsOffSpeech() {
        startWithEngine(TextToSpeech.SUCCESS);
        host.tts.speak("Hello", "a");
        host.tts.stop();
        assertTrue(engine.isStopped());
    }

    @Test
    public void muteStopsSpeechAndDropsItUntilUnmuted() throws Exception {
        startWithEngine(TextToSpeech.SUCCESS);
        // Muting stops what is playing at once and makes isAllowed false. A speak made while muted
        // is dropped, not queued: after unmuting, only the new text is spoken.
        host.tts.setMute(true);
        assertTrue(engine.isStopped());
        assertFalse(host.tts.isAllowed());
        // The bridge hands JS a return value only from a blocking synchronous method.
        assertTrue(RNTTSModule.class.getMethod("isAllowed").getAnnotation(ReactMethod.class).isBlockingSynchronousMethod());
        host.tts.speak("Hello", "a");
        assertTrue(engine.getSpokenTextList().isEmpty());

        host.tts.setMute(false);
        assertTrue(host.tts.isAllowed());
        host.tts.speak("Hello", "a");
        assertEquals(List.of("Hello"), engine.getSpokenTextList());
    }

    @Test
    public void withoutTheEngineSpeakOffersTheDownload() {
        // With no engine package on the device, speak shows the install toast, opens the engine's
        // market page and reports no end.
        host = new ReactHost().start();
        host.tts.speak("Hello", "a");
        assertEquals("Please install Google Text-to-speech engine", ShadowToast.getTextOfLatestToast());
        Intent market = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.google.android.tts", market.getDataString());
        assertTrue(endedUtterances().isEmpty());

        // With activity checks on, the market page cannot open, and a second toast names the
        // missing market app.
        shadowOf(host.app).checkActivities(true); // no market app
        host.tts.showDownloadGoogleTTS();
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());

        // Counts the toasts so far, to show that stop after destroy adds none.
        int toasts = ShadowToast.shownToastCount();
        host.context.onHostDestroy(); // no screen to show the notice on
        host.tts.stop();
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void engineInstalledAfterStartReportsEachEnd() {
        host = new ReactHost().start();
        // The engine is installed only after start. The first speak reaches an engine that is not
        // yet ready and is lost, while the speak after init is both spoken and ended.
        host.installEngineAndMarket();
        host.tts.speak("Hello", "a");
        engine = Shadow.extract(ShadowTextToSpeech.getLastTextToSpeechInstance());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        host.tts.speak("Hello", "b");
        assertEquals(List.of("b"), endedUtterances());
    }

    @Test
    public void hostDestroyShutsTheEngineDownAndReopeningStartsANewOne() {
        startWithEngine(TextToSpeech.SUCCESS);
        // Destroy shuts the engine down. Resume followed by speak gives a different instance,
        // which drops speech until its own init succeeds.
        host.context.onHostDestroy();
        assertTrue(engine.isShutdown());

        host.context.onHostResume(host.activity);
        host.tts.speak("Hello", "a");
        ShadowSilenceEngine reopened = Shadow.extract(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertNotSame(engine, reopened);
        assertTrue(reopened.getSpokenTextList().isEmpty()); // not ready yet
        reopened.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        host.tts.speak("Hello", "b");
        assertEquals(List.of("Hello"), reopened.getSpokenTextList());
    }
}
