package ir.draveza;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.HashMap;
import java.util.Locale;

/**
 * this is a RNTTSModule class that handles react-native bindings to call TTS code
 */
class RNTTSModule extends ReactContextBaseJavaModule implements TextToSpeech.OnInitListener, LifecycleEventListener {

    /**
     * Package name of the Google speech engine. It is used both to check whether the engine is
     * installed and to build the store link.
     */
    protected static final String GoogleTTSPackage = "com.google.android.tts";
    private TextToSpeech tts = null;
    /**
     * Only onInit sets this. speak() does nothing until the engine reports SUCCESS, so calls made
     * before then are dropped, not queued.
     */
    private boolean ready = false;
    private boolean allowed = true; // sound is allowed by default
    private ReactApplicationContext mContext;

    public RNTTSModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
        // The engine is only created when the Google package is present. Otherwise tts stays null
        // and initialized() offers the download on first use.
        if(isGoogleTTSInstalled()) {
            tts = new TextToSpeech(mContext, this); // this is a listener
            // Utterance ids passed to speak() come back to JS through this listener as
            // utteranceEnded events.
            tts.setOnUtteranceProgressListener(
                    new UtteranceEndedListener(this)
            );
        }
        reactContext.addLifecycleEventListener(this);
    }

    /**
     * This is a necessary function to recognize the react-native class.
     * here we return a name that triggers this class in js part
     */
    @Override
    public String getName() {
        return "RNTTSModule";
    }

    /**
     * Returns true when the package lookup succeeds. GET_ACTIVITIES only changes what info is
     * fetched, not the result.
     */
    protected boolean isGoogleTTSInstalled() {
        boolean ok;
        try {
            mContext.getPackageManager().getPackageInfo(RNTTSModule.GoogleTTSPackage, PackageManager.GET_ACTIVITIES);
            ok = true;
        } catch (PackageManager.NameNotFoundException e) {
            ok = false;
        }
        return ok;
    }

    /**
     * checks if the tts instance is initialized
     * if it is not jet initialized try initializing
     */
    protected boolean initialized() {
        // Returns false only when the engine is missing, after opening the store page. A freshly
        // created engine counts as true before onInit fires, so speak() also checks ready.
        boolean ok = true;
        if ( tts == null )
        {
            if(!isGoogleTTSInstalled()) {
                showDownloadGoogleTTS();
                ok = false;
            } else {
                tts = new TextToSpeech(mContext, this);
                tts.setOnUtteranceProgressListener(new UtteranceEndedListener(this));
            }
        }
        return ok;
    }

    @ReactMethod
    public void showDownloadGoogleTTS() {
        Uri uri = Uri.parse("market://details?id=" + RNTTSModule.GoogleTTSPackage);
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        if (mContext.getCurrentActivity() == null) {
            return; // no screen to show the notice or the store page on
        }
        try {
            Toast.makeText(mContext.getCurrentActivity(), "Please install Google Text-to-speech engine", Toast.LENGTH_LONG).show();
            mContext.getCurrentActivity().startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mContext.getCurrentActivity(), "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    @ReactMethod
    public void setMute(boolean mute) {
        // Stop comes before the flag change so that speech already queued is cut off. Unmuting
        // does not bring it back.
        if ( mute ) {
            stop();
        }
        this.allowed = !mute;
    }

    /**
     * Before API 21 the utterance id travels in the params map, which is how the progress listener
     * gets it back.
     */
    private void ttsUnder20Speak(String text, String utteranceId) {
        HashMap<String, String> map = new HashMap<>();
        map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
        // QUEUE_ADD appends, so successive calls play in order instead of interrupting each other.
        tts.speak(text,
                TextToSpeech.QUEUE_ADD,
                map);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void ttsGreater21Speak(String text, String utteranceId) {
        tts.speak(text,
                TextToSpeech.QUEUE_ADD,
                null,
                utteranceId);
    }

    @ReactMethod
    public void speak(String text, String utteranceId) {
        // Does nothing when the engine is missing, not ready, or muted. In that case no
        // utteranceEnded event follows, so JS waiting for one will not hear back.
        if ( initialized() && ready && allowed ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                ttsGreater21Speak(text, utteranceId);
            else
                ttsUnder20Speak(text, utteranceId);
        }
    }

    private void ttsUnder20Pause(int duration) {
        HashMap<String, String> map = new HashMap<>();
        // Every pause uses this module's hashCode as its id, so all pauses report the same id
        // through utteranceEnded.
        map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, hashCode() + "");
        tts.playSilence(duration, TextToSpeech.QUEUE_ADD, map);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void ttsGreater21Pause(int duration) {
        String utteranceId = hashCode() + "";
        tts.playSilentUtterance(duration, TextToSpeech.QUEUE_ADD, utteranceId);
    }

    @ReactMethod
    public void pauseFor(int duration) {
        // Unlike speak(), pauses are queued regardless of ready and allowed.
        if (initialized()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ttsGreater21Pause(duration);
            }
            else {
                ttsUnder20Pause(duration);
            }
        }
    }

    @ReactMethod
    /**
     * Stops the sound if exists
     */
    public void stop(){
        // When the engine is missing this still goes through initialized(), so stop() and
        // setMute(true) open the store page while a screen is up.
        if (initialized()) {
            tts.stop();
        }
    }

    /**
     * returns whether sound is allowed at this moment
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public boolean isAllowed() {
        return allowed;
    }

    /*
     * Callback's
     */
    public void utteranceEnded(String utteranceId) {
        // The same event is sent for done, stop and error, so JS cannot tell them apart.
        WritableMap params = Arguments.createMap();
        params.putString("utteranceId", utteranceId);
        sendEvent("utteranceEnded", params);
    }

    /*
     * Helper function's
     */
    protected void sendEvent(String eventName, WritableMap params) {
        mContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    @Override
    public void onInit(int status) {
        // The language is fixed to US English whenever the engine starts successfully.
        if ( status == TextToSpeech.SUCCESS ) {
            tts.setLanguage(Locale.US);
            this.ready = true;
        }
        else
            this.ready = false;
    }

    @Override
    public void onHostResume() {
    }

    @Override
    public void onHostPause() {

    }

    @Override
    public void onHostDestroy() {
        // An IllegalArgumentException from shutdown is swallowed so host teardown continues. The
        // engine is dropped, so initialized() starts a new one on the next use.
        if ( tts != null ) {
            try
            {
                tts.shutdown();
            }
            catch (IllegalArgumentException e)
            {

            }
            tts = null;
            this.ready = false;
        }
    }
}
