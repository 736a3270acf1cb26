/*
 * Tests VoiceSDK with Robolectric and the SpeechRecognizer and UnityPlayer stubs. Loading the
 * recognizer plugin prepares the cache "audios" folder and sends Unity, through
 * UnityPlayer.MESSAGES, the MP3 path and the folder path. During a listening session,
 * SpeechRecognizer.hear feeds in the synthetic PCM from speech(), and the test expects the
 * speech-event messages, a result and an MP3 written by LAME. Other tests cover denied permission,
 * recognizer errors, failed encodes, playback, audio focus and unloading then reloading. load()
 * calls start() before getInstance, so VoiceSDK always receives the started activity.
 */
package com.engine.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;

import com.iflytek.cloud.SpeechRecognizer;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;

public class VoiceTest extends AppTest {

    /** One second of a 440 Hz sine, 16 kHz 16-bit mono little-endian: 32000 bytes. */
    private static byte[] speech() {
        // 16000 samples of 2 bytes each; at amplitude 8000 every sample fits in a signed 16-bit
        // value.
        byte[] pcm = new byte[32000];
        for (int i = 0; i < 16000; i++) {
            // For example, i = 1 gives 8000 × sin(2π × 440 / 16000) ≈ 8000 × 0.1719 ≈ 1375 =
            // 0x055F, stored as pcm[2] = 0x5F and pcm[3] = 0x05.
            int s = (int) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000));
            pcm[2 * i] = (byte) s;
            // s >> 8 keeps the sign, so a negative sample gets the correct two's-complement high
            // byte.
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        return pcm;
    }

    private VoiceSDK load() throws Exception {
        VoiceSDK voice = VoiceSDK.getInstance(start().get());
        voice.LoadVoiceRecognizePlugin("5a1b");
        return voice;
    }

    @Test
    public void speechHeardAfterLoadIsEncodedToMp3AndSentAsSecondsAndText() throws Exception {
        // A leftover old.mp3 in the audios folder shows that loading deletes files already there.
        File dir = new File(app.getCacheDir(), "audios"), old = new File(dir, "old.mp3");
        assertTrue(dir.mkdirs() && old.createNewFile());
        VoiceSDK voice = load();
        SpeechRecognizer recognizer = SpeechRecognizer.getRecognizer();
        // A second load must keep the same recognizer, and after both loads MESSAGES holds only
        // these two path messages.
        voice.LoadVoiceRecognizePlugin("5a1b");

        assertFalse(old.exists());
        assertSame(recognizer, SpeechRecognizer.getRecognizer());
        String path = dir.getAbsolutePath();
        assertEquals("[Client.OnMP3FilePathInit(" + path + "/asr.mp3), Client.OnAudioDirectoryPathInit(" + path + "/)]",
                UnityPlayer.MESSAGES.toString());
        assertEquals(path + "/asr.pcm", recognizer.getParameter("asr_audio_path"));

        UnityPlayer.MESSAGES.clear();
        assertTrue(voice.StartListening());
        // hear returns true only while a listening session takes the audio.
        assertTrue(SpeechRecognizer.hear(speech(), "你好世界"));
        assertEquals("Client.OnBeginOfSpeech()", UnityPlayer.MESSAGES.get(0));
        assertEquals("Client.OnVolumeChange(25)", UnityPlayer.MESSAGES.get(1));
        // In "1.0|你好世界", 1.0 matches the 32000 bytes of audio at 16000 two-byte samples per
        // second, followed by the recognized text.
        assertEquals("[Client.OnEndOfSpeech(), Client.OnResult(1.0|你好世界)]", UnityPlayer.MESSAGES.subList(11, 13).toString());

        byte[] mp3 = Files.readAllBytes(new File(dir, "asr.mp3").toPath());
        assertEquals(0xFF, mp3[0] & 0xFF); // LAME writes no ID3 tag unless asked
        // 0xFF followed by a byte with its top three bits set is the MPEG frame sync, so the file
        // starts directly with an audio frame.
        assertEquals(0xE0, mp3[1] & 0xE0);
    }

    @Test
    public void noPermissionRecognizerErrorsAndFailedEncodesSendNoResult() throws Exception {
        VoiceSDK voice = load();
        // Without the record permission, StartListening returns false and asks MainActivity for
        // the permission with request code 1, and hear then finds no session.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        assertFalse(voice.StartListening());
        assertEquals(1, shadowOf(MainActivity.getInstance()).getLastRequestedPermission().requestCode);
        assertFalse(SpeechRecognizer.hear(speech(), "你好"));

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        UnityPlayer.MESSAGES.clear();
        assertTrue(voice.StartListening());
        SpeechRecognizer.hear(new byte[0], "");
        // Empty audio and empty text produce only this error message, with no begin, end or result
        // message.
        assertEquals("[Client.OnError(10118,no speech (10118))]", UnityPlayer.MESSAGES.toString());

        // The MP3 path is a folder, so LAME cannot open its output and returns -1.
        assertTrue(new File(app.getCacheDir(), "audios/asr.mp3").mkdir());
        assertTrue(voice.StartListening());
        SpeechRecognizer.hear(speech(), "你好");
        assertTrue(logged("MP3 Encode Error"));
        // A failed encode is logged and the last message is OnEndOfSpeech, so no OnResult is sent.
        assertEquals("Client.OnEndOfSpeech()", UnityPlayer.MESSAGES.get(UnityPlayer.MESSAGES.size() - 1));
    }

    @Test
    public void playerFocusAndListeningControls() throws Exception {
        VoiceSDK voice = VoiceSDK.getInstance(start().get());
        assertFalse(voice.IsListening());
        voice.LoadVoiceRecognizePlugin("5a1b");
        String file = new File(app.getCacheDir(), "audios/asr.mp3").getAbsolutePath();
        // Gives the shadow player a 1000 ms duration for asr.mp3 with no preparation delay, so the
        // player can prepare that file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The private player is reached by reflection so the same instance can be followed through
        // play, stop and unload.
        Field field = VoiceSDK.class.getDeclaredField("m_kMediaPlayer");
        field.setAccessible(true);
        ShadowMediaPlayer player = shadowOf((MediaPlayer) field.get(voice));

        ShadowMediaPlayer.addException(DataSource.toDataSource(file + ".gone"), new IOException("no such file"));
        // The name is resolved inside the audios folder, so it matches the path given the
        // IOException, and the failure is only logged.
        voice.PlayAudio("asr.mp3.gone", 1f);
        assertTrue(logged("MediaPlayer failed:no such file"));
        voice.PlayAudio("asr.mp3", 0.5f);
        // Runs the work queued on the main looper, after which the player must have started at the
        // requested volume.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(0.5f, player.getLeftVolume(), 0);
        voice.StopAudio();
        assertEquals(ShadowMediaPlayer.State.STOPPED, player.getState());

        assertTrue(voice.SetPhoneMusic(true));
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT,
                shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().durationHint);
        assertTrue(voice.SetPhoneMusic(false));

        assertTrue(voice.StartListening());
        assertTrue(voice.IsListening());
        voice.StopListening();
        assertFalse(voice.IsListening());
        voice.StartListening();
        voice.Cancel();
        // After Cancel no session takes audio, so hear returns false.
        assertFalse(SpeechRecognizer.hear(speech(), "你好"));

        voice.ShowAudioPermissionDialog();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's positive button opens the application settings screen.
        assertEquals("android.settings.APPLICATION_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());

        File pcm = new File(app.getCacheDir(), "audios/x.pcm");
        Files.write(pcm.toPath(), speech());
        voice.UnLoadVoiceRecognizePlugin();
        assertNull(SpeechRecognizer.getRecognizer());
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        // With the plugin unloaded, encoding the same PCM file returns -1, while the same call
        // succeeds after the reload below.
        assertEquals(-1, voice.lameEncode(pcm.getPath(), file));
        voice.LoadVoiceRecognizePlugin("5a1b");
        assertNotNull(SpeechRecognizer.getRecognizer());
        // Loading deletes files already in the audios folder (old.mp3 in the first test), so the
        // PCM file is written again after the reload.
        Files.write(pcm.toPath(), speech());
        assertTrue(voice.lameEncode(pcm.getPath(), file) > 0);
    }
}
