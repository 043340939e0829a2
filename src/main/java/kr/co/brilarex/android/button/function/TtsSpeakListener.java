/*
 * Speaks one stored text once a newly created engine is ready, using the default locale and
 * flushing the queue; on a failed start it clears the shared field so a later speak tries again.
 */
package kr.co.brilarex.android.button.function;

import android.speech.tts.TextToSpeech;

import java.util.Locale;

class TtsSpeakListener implements TextToSpeech.OnInitListener {

    private final String text;

    TtsSpeakListener(String text) {

        this.text = text;
    }

    @Override
    public void onInit(int status) {

        if (status == TextToSpeech.ERROR) {
            ButtonFunctionHandler.tts = null;
        }

        else {

            ButtonFunctionHandler.tts.setLanguage(Locale.getDefault());
            ButtonFunctionHandler.tts.speak(this.text, TextToSpeech.QUEUE_FLUSH, null);
        }
    }
}
