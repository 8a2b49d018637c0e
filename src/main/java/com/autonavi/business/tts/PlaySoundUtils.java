/*
 * Keeps one speech engine for the process, created on the first getInstance call, and a queue of
 * texts for the time before the engine has started. playSound, clear and the engine's start
 * callback all lock this same object. So each text is either spoken at once or queued, and the
 * queue is emptied in one step when the engine answers.
 */
package com.autonavi.business.tts;

import android.speech.tts.TextToSpeech;

import com.autonavi.amap.app.AMapAppGlobal;

import java.util.ArrayList;
import java.util.List;

/**
 * Speaks the navigation's texts, one after another, through Android's text-to-speech. Texts given
 * before the speech engine is ready wait for it.
 */
public class PlaySoundUtils {
    private static PlaySoundUtils sInstance;
    private final TextToSpeech mTextToSpeech;
    private final List<String> mWaiting = new ArrayList<>();
    private boolean mReady;

    private PlaySoundUtils() {
        mTextToSpeech = new TextToSpeech(AMapAppGlobal.getApplication(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                synchronized (PlaySoundUtils.this) {
                    mReady = status == TextToSpeech.SUCCESS;
                    // When the engine fails to start, mReady stays false and the waiting texts are
                    // dropped here, while later texts only queue up.
                    for (String text : mReady ? mWaiting : new ArrayList<String>()) {
                        speak(text);
                    }
                    mWaiting.clear();
                }
            }
        });
    }

    public static synchronized PlaySoundUtils getInstance() {
        if (sInstance == null) {
            sInstance = new PlaySoundUtils();
        }
        return sInstance;
    }

    public synchronized void playSound(String text) {
        if (mReady) {
            speak(text);
        } else {
            mWaiting.add(text);
        }
    }

    private void speak(String text) {
        mTextToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null, String.valueOf(text.hashCode()));
    }

    /** Stops what is spoken and drops what waits. */
    public synchronized void clear() {
        mWaiting.clear();
        mTextToSpeech.stop();
    }
}
