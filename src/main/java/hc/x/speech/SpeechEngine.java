/*
 * Singleton front for Speex voice recording and playback, built on first access and configured
 * from the native Speex layer. Static methods drive one shared SpeexRecorder: startRecord toggles
 * recording on a new thread, stopRecord asks it to stop, and getWriteOver reports whether its
 * output is finished. Playback starts a SpeexTracker on its own thread per call. Results come back
 * as short string codes or JSON strings.
 */
package hc.x.speech;

import android.app.Activity;

import hc.x.speech.recorder.SpeexRecorder;
import hc.x.speech.recorder.SpeexTracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音引擎
 * 
 * 
 */
public class SpeechEngine {

	// 是否写文件出错标识
	public static boolean isWriterError = false;

	// 音频采样率
	private static int m_sampleRate = 8000;

	// 默认音频压缩级别
	private final static int DEFAULT_COMPRESSION = 4;
	/**
	 * Created and initialised by getSpeechEngine on first access.
	 */
	private static SpeechEngine speechEngine;

	private Activity curActivity = null;

	// 正在录制的文件名完整路径
	private String recordingFileName = "";
	// timelimit
	private int recordTimeLimit = 60 * 1000;
	// curVolume
	private int recordingVoiceVolume = 0;
	// 录音对象
	public SpeexRecorder recorderInstance = null;

	private SpeechEngine() {
	}

	public static SpeechEngine getSpeechEngine() {
		if (speechEngine == null) {
			speechEngine = new SpeechEngine();
			// Initialisation runs only when the instance is first created, so the Speex settings
			// are read once.
			speechEngine.initSpeechEngine();
		}
		return speechEngine;
	}

	/**
	 * 初始化语音引擎
	 */
	public void initSpeechEngine() {

		// The compression level must be set before Speex.init, which passes it to the native open
		// call.
		Speex.compression = Speex.getCompression();
		// 初始化Speex
		Speex.init(m_sampleRate);
		// The requested 8000 Hz is replaced by the rate the native side reports, and new recorders
		// are built with that value.
		m_sampleRate = Speex.getSampleRate();
		SpeexRecorder.audioEncoding = Speex.getAudioEncoding();
		SpeexRecorder.channelConfig = Speex.getChannelConfig();
	}

	public Activity getCurActivity() {
		return curActivity;
	}

	/**
	 * startRecord
	 */
	public static String startRecord(String fileName) {
		String recordingTime;
		// Works as a toggle: a call while a recorder exists stops and drops it and returns "0".
		if (getSpeechEngine().recorderInstance == null) {
			getSpeechEngine().setRecordingFileName(fileName);
			getSpeechEngine().recorderInstance = new SpeexRecorder(fileName, m_sampleRate);
		} else {
			getSpeechEngine().recorderInstance.setRecording(false);
			getSpeechEngine().recorderInstance = null;
			recordingTime = "0";
			return recordingTime;
		}

		// On success the recorder runs on its own thread and "-1" is returned; if recording isn't
		// possible the recorder is closed, cleared and "1" returned.
		if (getSpeechEngine().recorderInstance.checkCanRecorder()) {
			// start record
			new Thread(getSpeechEngine().recorderInstance).start();
			getSpeechEngine().recorderInstance.setRecording(true);
			recordingTime = "-1";
		} else {
			if (getSpeechEngine().recorderInstance != null) {
				getSpeechEngine().recorderInstance.closeRecorder();
				getSpeechEngine().recorderInstance = null;
			}
			recordingTime = "1";
		}
		return recordingTime;
	}

	public String pauseRecord() {
		// Returns JSON with code -1 and an empty ret, for example {"code":-1,"ret":""}.
		return createRetJsonStr(-1, "");
	}

	/**
	 * stopRecord
	 */
	public static String stopRecord() {
		if (getSpeechEngine().recorderInstance != null) {
			// Only clears the recording flag and keeps the recorder reference, so a later
			// startRecord takes the toggle branch and returns "0".
			getSpeechEngine().recorderInstance.setRecording(false);
		}
		return "1";
	}

	public static int getWriteOver() {
		// With no recorder there is nothing left to write, so 1 is reported as finished.
		if (getSpeechEngine().recorderInstance == null
				|| getSpeechEngine().recorderInstance.getWriteOverState() == 1) {
			return 1;
		} else {
			return 0;
		}
	}

	public static void setRecordingVoiceVolume(int recordingVoiceVolume) {
		getSpeechEngine().recordingVoiceVolume = recordingVoiceVolume;
	}

	public static float getRecordingVoiceVolume() {
		// Scaled by 0.2, so a stored volume of 5 reads as 1.0.
		return (float) (getSpeechEngine().recordingVoiceVolume * 0.2);
	}

	public static void setRecordTimeLimit(int recordTimeLimit) {
		getSpeechEngine().recordTimeLimit = recordTimeLimit;
	}

	/**
	 * play
	 */
	public void play(String soundToPlay) {

		// An empty name starts nothing; every other call gets its own tracker and thread.
		if (!"".equals(soundToPlay)) {
			SpeexTracker t = new SpeexTracker(soundToPlay);
			Thread thread = new Thread(t);
			thread.start();
		}
	}

	/**
	 * compress. 压缩文件
	 */
	public native int dbEncode(short[] data, int offset, byte[] encoded, int size);

	/**
	 * decompress 解压文件
	 */
	native public static short[] decode(byte[] encoded);

	/**
	 * encompress 压缩文件
	 */
	native public static byte[] encode(short[] lin);

	/**
	 * InitEngine
	 * 
	 * @param compression
	 * @param sample
	 */
	native public static int init(int compression, int sample);

	/**
	 * destroy 释放资源
	 */
	native public static void destroy();

	/**
	 * openEngine
	 * 
	 * @param samplerate
	 */
	native public static int open(int samplerate);

	/**
	 * getFrameSize
	 */
	native public static int getFrameSize();

	public String getRecordingFileName() {
		return recordingFileName;
	}

	public void setRecordingFileName(String recordingFileName) {
		this.recordingFileName = recordingFileName;
	}

	public String createRetJsonStr(int code, String ret) {
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("code", code);
			jObj.put("ret", ret);
		} catch (JSONException je) {
			je.printStackTrace();
			// This fixed text is returned as is when building the object fails.
			return "{\"code\"=0,\"ret\"=\"Json error !!!\"}";
		}

		return jObj.toString();
	}
}
