/*
 * Stand-in for the iFlytek speech cloud's SpeechRecognizer. There is no microphone or cloud: a run
 * or test feeds what the recognizer "hears" through hear/hearFile (PCM 16-bit little-endian and its
 * text). The PCM goes to the "asr_audio_path" parameter, then begin, volume per 3200-byte chunk,
 * end and the text as results are reported on the caller's thread.
 */
package com.iflytek.cloud;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    public static final int ERROR_NO_SPEECH = 10118;
    public static final int ERROR_AUDIO_FILE = 20006;
    private static final int CHUNK = 3200;

    private static SpeechRecognizer current;

    private final Map<String, String> parameters = new HashMap<String, String>();
    private RecognizerListener listener;
    private boolean listening;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        current = recognizer;
        if (initListener != null) {
            initListener.onInit(0);
        }
        return recognizer;
    }

    /** The last recognizer created and not destroyed, or null. */
    public static SpeechRecognizer getRecognizer() {
        return current;
    }

    /** Key "params" with a null value clears every parameter. */
    public void setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            parameters.clear();
        } else {
            parameters.put(key, value);
        }
    }

    public String getParameter(String key) {
        return parameters.get(key);
    }

    /**
     * Takes no audio: the SDK starts recording from the microphone here, while this recognizer
     * only waits for hear or hearFile, which report nothing unless this has been called.
     */
    public int startListening(RecognizerListener listener) {
        this.listener = listener;
        listening = true;
        return 0;
    }

    public boolean isListening() {
        return listening;
    }

    /**
     * Only clears listening, so a later hear returns false and reports nothing; the SDK instead
     * stops recording and still reports the end of speech and the result for what it heard.
     */
    public void stopListening() {
        listening = false;
    }

    public void cancel() {
        listener = null;
        listening = false;
    }

    public void destroy() {
        cancel();
        if (current == this) {
            current = null;
        }
    }

    /**
     * The current recognizer hears pcm and recognises text. Returns false, doing nothing, when no
     * recognizer is listening. Empty pcm reports "no speech" (10118).
     */
    public static boolean hear(byte[] pcm, String text) {
        SpeechRecognizer r = current;
        if (r == null || !r.listening) {
            return false;
        }
        r.deliver(pcm, text == null ? "" : text);
        return true;
    }

    /** Reads the PCM file and calls hear. */
    public static boolean hearFile(String pcmPath, String text) throws IOException {
        return hear(Files.readAllBytes(Paths.get(pcmPath)), text);
    }

    private void deliver(byte[] pcm, String text) {
        RecognizerListener l = listener;
        if (pcm == null || pcm.length == 0) {
            listening = false;
            l.onError(new SpeechError(ERROR_NO_SPEECH, "no speech"));
            return;
        }
        l.onBeginOfSpeech();
        try {
            writeAudio(pcm);
        } catch (IOException e) {
            listening = false;
            if (listener == l) {
                l.onError(new SpeechError(ERROR_AUDIO_FILE, "cannot write audio: " + e.getMessage()));
            }
            return;
        }
        for (int start = 0; start < pcm.length && listener == l; start += CHUNK) {
            byte[] chunk = new byte[Math.min(CHUNK, pcm.length - start)];
            System.arraycopy(pcm, start, chunk, 0, chunk.length);
            l.onVolumeChanged(volumeOf(chunk), chunk);
        }
        if (listener != l) {
            return;
        }
        l.onEndOfSpeech();
        listening = false;
        int count = text.codePointCount(0, text.length());
        if (count >= 2) {
            int half = text.offsetByCodePoints(0, count / 2);
            l.onResult(new RecognizerResult(text.substring(0, half)), false);
            if (listener == l) {
                l.onResult(new RecognizerResult(text.substring(half)), true);
            }
        } else {
            l.onResult(new RecognizerResult(text), true);
        }
    }

    private void writeAudio(byte[] pcm) throws IOException {
        String path = parameters.get("asr_audio_path");
        if (path == null || path.isEmpty()) {
            return;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(pcm);
        } finally {
            out.close();
        }
    }

    /** 0..30 from the RMS of the 16-bit little-endian samples, on a decibel scale (3 dB a step). */
    private static int volumeOf(byte[] chunk) {
        int samples = chunk.length / 2;
        if (samples == 0) {
            return 0;
        }
        double sum = 0;
        for (int i = 0; i < samples; i++) {
            int s = (short) ((chunk[2 * i] & 0xff) | (chunk[2 * i + 1] << 8));
            sum += (double) s * s;
        }
        double rms = Math.sqrt(sum / samples);
        if (rms < 1) {
            return 0;
        }
        int volume = (int) Math.round(20 * Math.log10(rms) / 3);
        return Math.max(0, Math.min(30, volume));
    }
}
