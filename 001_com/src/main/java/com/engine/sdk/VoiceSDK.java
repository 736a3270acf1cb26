/*
 * Drives iFlytek speech recognition and LAME MP3 encoding for a Unity client, reporting events to
 * the Unity object "Client" through UnitySendMessage. LoadVoiceRecognizePlugin must run first. It
 * prepares and empties a cache audio directory, sends the paths to Unity, then creates the
 * recognizer, MediaPlayer and encoder. StartListening opens a session whose listener appends text
 * and, on the last result, encodes the recorded PCM to MP3 and reports "duration|text".
 * UnLoadVoiceRecognizePlugin releases all three, and a later load sets them up again.
 */
package com.engine.sdk;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class VoiceSDK {
	/**
	 * Target GameObject name for every message sent to Unity from this class.
	 */
	private final String OBJETNAME = "Client";
	static private final String TAG = "com.engine.sdk.VoiceSDK";
	private Context mContext = null;
	private SpeechRecognizer m_kSpeechRecognizer = null;
	private String m_strRecogizedResult = "";
	private MediaPlayer m_kMediaPlayer = null;
	private String m_strPCMFilePath = "";
	private String m_strMP3FilePath = "";
	private String m_strAudioPath = "";
	/**
	 * Singleton; the context from the first getInstance call is kept, and contexts passed later
	 * are ignored.
	 */
	private static VoiceSDK Instance = null;

	/**
	 * These three values are each passed as strings in InitParam: the network timeout, the speech
	 * length limit, and the leading-silence limit (vad_bos).
	 */
	private final static int MAX_LISTENING_TIME = 10000;
	private final static int MAX_QUIET_TIME = 10000;
	private final static int MAX_NET_TIMEOUT = 10000;
	/**
	 * Shared with RuntimePermissionHandler so that the microphone request result is routed to its
	 * dialog branch.
	 */
	public final static int MY_PERMISSION_RECORD_AUDIO = 1;

	static {
		// Runs when the class loads, before any of the native lame* methods below can be called.
		System.loadLibrary("mp3lame");
	}

	public native void lameDestroy();

	public native int lameEncode(String input, String output);

	public native int lameInit(int quality, int mode);

	/**
	 * Used as the recognizer's sample_rate, as lameInit's second argument, and in the duration
	 * calculation in onResult.
	 */
	private final static int SAMPLE_RATE = 16000;

	private VoiceSDK(Context context) {
		mContext = context;
	}

	public static VoiceSDK getInstance(Context context) {
		if (Instance == null)
			Instance = new VoiceSDK(context);

		return Instance;
	}

	private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			// A nonzero init code is only logged; nothing is sent to Unity.
			if (code != 0) {
				showErrorInfo("Speech CreateRecognizer Created Failed with Error " + code);
			}
		}
	};

	public void LoadVoiceRecognizePlugin(String appid) {
		// The null check makes repeated loads no-ops until UnLoadVoiceRecognizePlugin clears the
		// recognizer.
		if (m_kSpeechRecognizer == null) {
			String audioPath = mContext.getCacheDir().getAbsolutePath();
			m_strPCMFilePath = audioPath + "/audios/asr.pcm";
			m_strMP3FilePath = audioPath + "/audios/asr.mp3";
			m_strAudioPath = audioPath + "/audios/";

			File m_strAudioPath_dir = new File(m_strAudioPath);
			if (!m_strAudioPath_dir.exists()) {
				m_strAudioPath_dir.mkdirs();
			}
			// Removes files left from earlier sessions so stale recordings are not played or
			// reported.
			File[] audio_deleting = m_strAudioPath_dir.listFiles();
			if (audio_deleting != null) {
				for (int i = 0; i < audio_deleting.length; ++i) {
					audio_deleting[i].delete();
				}
			}

			// Unity receives the paths before InitSDK, so it gets them even if SDK creation fails.
			UnityPlayer.UnitySendMessage(OBJETNAME, "OnMP3FilePathInit", m_strMP3FilePath);
			UnityPlayer.UnitySendMessage(OBJETNAME, "OnAudioDirectoryPathInit", m_strAudioPath);

			InitSDK(mContext, appid);

			Log.d(TAG, "Load VoiceRecognize Module");
		}
	}

	public void UnLoadVoiceRecognizePlugin() {
		Shutdown();

		Log.d(TAG, "Unload VoiceRecognize Module");
	}

	private void InitSDK(Context kContext, String appid) {
		SpeechUtility kSpeechUtility = SpeechUtility.createUtility(kContext, "appid" + "=" + appid); // 初始化SpeechUtility
		// On failure the recognizer, player and encoder stay uninitialized.
		if (kSpeechUtility == null) {
			showErrorInfo("SpeechUtility.createUtility failed!");
		} else {
			m_kSpeechRecognizer = SpeechRecognizer.createRecognizer(kContext, mInitListener);
			InitParam();
			// 初始化音频资源
			m_kMediaPlayer = new MediaPlayer();
			lameInit(9, SAMPLE_RATE);
		}
	}

	public void InitParam() {
		m_kSpeechRecognizer.setParameter("params", null);
		m_kSpeechRecognizer.setParameter("domain", "iat"); // 设置识别领域
		m_kSpeechRecognizer.setParameter("sample_rate", String.valueOf(SAMPLE_RATE));
		// The recognizer saves captured audio to this PCM path; onResult later reads it for
		// encoding and duration.
		m_kSpeechRecognizer.setParameter("asr_audio_path", m_strPCMFilePath);
		m_kSpeechRecognizer.setParameter("timeout", String.valueOf(MAX_NET_TIMEOUT));
		m_kSpeechRecognizer.setParameter("speech_timeout", String.valueOf(MAX_LISTENING_TIME));
		m_kSpeechRecognizer.setParameter("vad_bos", String.valueOf(MAX_QUIET_TIME));
		// Plain results are raw text, so onResult can concatenate partial results directly.
		m_kSpeechRecognizer.setParameter("result_type", "plain");
	}

	/**
	 * Assumes InitSDK succeeded, because every released object is dereferenced.
	 */
	private void Shutdown() {
		lameDestroy();
		m_kMediaPlayer.release();
		m_kMediaPlayer = null;
		m_kSpeechRecognizer.destroy();
		m_kSpeechRecognizer = null;
	}

	/**
	 * Only checks the permission and never requests it; StartListening uses
	 * RuntimePermissionHandler instead.
	 */
	public boolean checkRecordingPermission() {
		String permission = Manifest.permission.RECORD_AUDIO;
		int result = mContext.checkCallingOrSelfPermission(permission);
		Log.d(TAG, String.format("checkRecordingPermission(): %d", result));
		return result == PackageManager.PERMISSION_GRANTED;
	}

	public boolean StartListening() {
		boolean bOK = false;
		// When the permission is missing, a request is started and false is returned, so the
		// caller has to call again after the user grants it.
		if (!RuntimePermissionHandler.checkPermission(mContext, new String[] { Manifest.permission.RECORD_AUDIO }, MY_PERMISSION_RECORD_AUDIO)) {
			showErrorInfo("No Recording Permission");
		} else {
			// Cancelling an active session and clearing the text keeps the previous transcript
			// from being prefixed to the new one.
			if (m_kSpeechRecognizer.isListening()) {
				m_kSpeechRecognizer.cancel();
			}
			m_strRecogizedResult = "";
			m_kSpeechRecognizer.startListening(recognizerListener);
			Log.d(TAG, "Start Listening");
			bOK = true;
		}

		return bOK;
	}

	// 显示音频权限弹窗
	public void ShowAudioPermissionDialog() {
		// Instance is this object, so Instance.mContext is the same context as mContext.
		new AlertDialog.Builder(Instance.mContext).setTitle("麦克风").setMessage("请您开启该应用的麦克风权限")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mContext.startActivity(new Intent("android.settings.APPLICATION_SETTINGS"));
					}
				}).show();
		Log.d(TAG, "ShowAudioPermissionDialog()");
	}

	public boolean IsListening() {
		boolean bOK = false;
		// Returns false before loading or after unloading instead of touching the recognizer.
		if (m_kSpeechRecognizer == null) {
			bOK = false;
		} else {
			bOK = m_kSpeechRecognizer.isListening();
		}
		return bOK;
	}

	public void StopListening() {
		m_kSpeechRecognizer.stopListening();
	}

	public void Cancel() {
		m_kSpeechRecognizer.cancel();
	}

	// 播放音频
	public void PlayAudio(String strFileName, final float volume) {
		// Stops current playback before the player is reset for the new file.
		if (m_kMediaPlayer != null && m_kMediaPlayer.isPlaying()) {
			m_kMediaPlayer.stop();
		}

		// The name is relative to the audio directory, e.g. "asr.mp3" becomes
		// <cacheDir>/audios/asr.mp3.
		String audioFilePath = m_strAudioPath + strFileName;

		// Volume is applied and playback started only after prepareAsync finishes, on both
		// channels.
		m_kMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.setVolume(volume, volume);
				mp.start();
			}
		});

		try {
			// reset returns the player to idle, which setDataSource requires after any earlier
			// playback.
			m_kMediaPlayer.reset();
			m_kMediaPlayer.setDataSource(audioFilePath);
		} catch (IOException e) {
			showErrorInfo("MediaPlayer failed:" + e.getMessage());
			return;
		}
		m_kMediaPlayer.prepareAsync();
	}

	public void StopAudio() {
		if (m_kMediaPlayer != null && m_kMediaPlayer.isPlaying()) {
			m_kMediaPlayer.stop();
		}
	}

	/**
	 * true asks for transient audio focus and false abandons it; the result reports whether the
	 * focus call succeeded.
	 */
	public boolean SetPhoneMusic(boolean bMute) {
		boolean bOK = false;
		if (mContext == null) {
			Log.d(TAG, "SetPhoneMusic context is null.");
		} else {
			int result;
			AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			if (bMute) {
				// Transient focus asks other players to pause until focus is abandoned.
				result = am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
				bOK = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
			} else {
				result = am.abandonAudioFocus(null);
				bOK = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
			}
			Log.d(TAG, "pauseMusic bMute=" + bMute + " result=" + bOK);
		}
		return bOK;
	}

	public RecognizerListener recognizerListener = new RecognizerListener() {

		@Override
		public void onBeginOfSpeech() {
			Log.d(TAG, "onBeginOfSpeech");
			UnityPlayer.UnitySendMessage(OBJETNAME, "OnBeginOfSpeech", "");
		}

		@Override
		public void onEndOfSpeech() {
			Log.d(TAG, "onEndOfSpeech");
			UnityPlayer.UnitySendMessage(OBJETNAME, "OnEndOfSpeech", "");
		}

		@Override
		public void onResult(RecognizerResult results, boolean islast) {
			// Partial results arrive in order and are appended until islast.
			m_strRecogizedResult += results.getResultString();
			if (islast) {
				Log.d(TAG, "result:" + m_strRecogizedResult);

				// 将录制的pcm音频转成MP3
				int encodeRet = lameEncode(m_strPCMFilePath, m_strMP3FilePath);
				File pcmFile = new File(m_strPCMFilePath);
				// 编码成功
				if (-1 != encodeRet && pcmFile.exists()) {
					// 读取PCM文件大小以计算时长
					int pcmFileSize;
					try {
						FileInputStream fis = new FileInputStream(pcmFile);
						// available() on a fresh file stream serves as the file size in bytes.
						pcmFileSize = fis.available();
						fis.close();
					} catch (Exception e) {
						showErrorInfo("MP3 Encode Error");
						return;
					}
					// Bytes divided by 16000 samples times 2 bytes per sample gives seconds; e.g.
					// 64000 bytes gives 2.0.
					float m_fLatestAudioTotalTime = pcmFileSize / (SAMPLE_RATE * 1.0f * 2);
					// 结果格式: 语音时长(秒)|识别文本
					m_strRecogizedResult = m_fLatestAudioTotalTime + "|" + m_strRecogizedResult;
					UnityPlayer.UnitySendMessage(OBJETNAME, "OnResult", m_strRecogizedResult);
				} else {
					showErrorInfo("MP3 Encode Error");
				}
			}
		}

		@Override
		public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {
		}

		@Override
		public void onError(SpeechError kErrorInfo) {
			showErrorInfo("iFly SDK Error:" + kErrorInfo.getErrorCode());
			// Unity receives "code,description", split by a comma.
			UnityPlayer.UnitySendMessage(OBJETNAME, "OnError", kErrorInfo.getErrorCode() + "," + kErrorInfo.getPlainDescription(true));
		}

		@Override
		public void onVolumeChanged(int volume, byte[] data) {
			// Forwards the current input volume to Unity as a decimal string.
			UnityPlayer.UnitySendMessage(OBJETNAME, "OnVolumeChange", String.format("%d", volume));
		}
	};

	/**
	 * Errors are only logged; Unity is told separately where needed.
	 */
	public void showErrorInfo(String mStr2Show) {
		Log.d(TAG, mStr2Show);
	}
}
