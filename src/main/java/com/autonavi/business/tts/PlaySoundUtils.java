package com.autonavi.business.tts;

import android.speech.tts.TextToSpeech;

import com.autonavi.amap.app.AMapAppGlobal;

/**
 * Speaks the navigation's texts, one after another, through Android's text-to-speech.
 */
public class PlaySoundUtils {
    private static PlaySoundUtils sInstance;
    private final TextToSpeech mTextToSpeech;

    private PlaySoundUtils() {
        mTextToSpeech = new TextToSpeech(AMapAppGlobal.getApplication(), null);
    }

    public static synchronized PlaySoundUtils getInstance() {
        if (sInstance == null) {
            sInstance = new PlaySoundUtils();
        }
        return sInstance;
    }

    public void playSound(String text) {
        mTextToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null, String.valueOf(text.hashCode()));
    }

    /** Stops what is spoken and drops what waits. */
    public void clear() {
        mTextToSpeech.stop();
    }
}
