/*
 * Forwards the speech engine's progress callbacks to the owning module's utteranceEnded. Finished,
 * failed and stopped utterances each report an end with their id, and a start is ignored.
 */
package ir.draveza;

import android.speech.tts.UtteranceProgressListener;

class UtteranceEndedListener extends UtteranceProgressListener {

    RNTTSModule ttsModule ;
    UtteranceEndedListener(RNTTSModule rnttsModule ) {
        ttsModule = rnttsModule;
    }

    @Override
    public void onDone(String utteranceId) {
        ttsModule.utteranceEnded(utteranceId);
    }

    @Override
    public void onError(String utteranceId, int errorCode) {
        ttsModule.utteranceEnded(utteranceId);
    }

    @Override
    public void onStart(String utteranceId) {

    }

    /**
     * A stopped or flushed utterance also counts as ended, so JavaScript hears about utterances
     * cleared by stop too.
     */
    @Override
    public void onStop(String utteranceId, boolean interrupted) {
        ttsModule.utteranceEnded(utteranceId);
    }

    @Override
    public void onError(String utteranceId) {
        ttsModule.utteranceEnded(utteranceId);
    }
}
