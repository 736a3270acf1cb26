/* Stand-in for the iFlytek speech cloud's RecognizerListener: what the recognizer reports while it hears. */
package com.iflytek.cloud;

import android.os.Bundle;

public interface RecognizerListener {
    void onBeginOfSpeech();

    void onEndOfSpeech();

    void onResult(RecognizerResult results, boolean isLast);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);

    void onError(SpeechError error);

    void onVolumeChanged(int volume, byte[] data);
}
