/*
 * Puts one iFlytek SpeechSynthesizer, created from the given context, behind the app's
 * SynthesizeManager interface, and every call first checks that the synthesizer is not null.
 */
package com.galvonex.assistant.synthesize.iflytek;

import android.content.Context;

import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

public class IFlyTekSynthesizeManager implements com.galvonex.assistant.synthesize.SynthesizeManager {

    private SpeechSynthesizer speechSynthesizer;

    public IFlyTekSynthesizeManager(Context context) {
        speechSynthesizer = SpeechSynthesizer.createSynthesizer(context, null);
    }

    @Override
    public void speak(String text, SynthesizerListener listener) {
        if (speechSynthesizer != null) {
            // Stops any current speech first, so a new call cuts off what is playing.
            speechSynthesizer.stopSpeaking();
            speechSynthesizer.startSpeaking(text, listener);
        }
    }

    @Override
    public void destroy() {
        if (speechSynthesizer != null) {
            speechSynthesizer.destroy();
        }
    }

    @Override
    public boolean isSpeaking() {
        return speechSynthesizer != null && speechSynthesizer.isSpeaking();
    }

    @Override
    public void stopSpeaking() {
        if (speechSynthesizer != null) {
            // stopSpeaking is called only while speech is in progress.
            if (speechSynthesizer.isSpeaking()) {
                speechSynthesizer.stopSpeaking();
            }
        }
    }
}
