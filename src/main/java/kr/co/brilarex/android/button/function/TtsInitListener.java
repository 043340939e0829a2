/*
 * When the shared engine fails to start, the field is cleared so the next
 * ButtonFunctionHandler.speak builds a new one; a successful start changes nothing.
 */
package kr.co.brilarex.android.button.function;

import android.speech.tts.TextToSpeech;

class TtsInitListener implements TextToSpeech.OnInitListener {

    final ButtonFunctionHandler functions;

    TtsInitListener(ButtonFunctionHandler functions) {
        this.functions = functions;
    }

    @Override
    public void onInit(int status) {

        if (status == TextToSpeech.ERROR) {
            ButtonFunctionHandler.tts = null;
        }
    }
}
