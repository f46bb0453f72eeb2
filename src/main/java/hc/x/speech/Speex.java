/*
 * Java bindings for the native Speex codec. Every public method except init is native, and init
 * forwards the static compression level with the sample rate to open. So compression has to hold
 * the intended level before init is called.
 */
package hc.x.speech;

public class Speex {

	private void load() {
	}

	/**
	 * compression default.
	 */
	public static int compression = 4;

	public static int init(int samplerate) {
		return open(compression, samplerate);
	}

	public static native int open(int compression, int samplerate);

	public static native int getFrameSize();

	public static native int getSampleRate();

	public static native int getAudioEncoding();

	public static native int getChannelConfig();

	public static native int getCompression();

	public static native SpeexHeaderInfo parseHeaderInfo(byte[] pEncodeData);

	public static native byte[] createHeader(SpeexHeaderInfo headerInfo);

	public static native int decode(byte[] encoded, short[] lin, int size);

	public static native int encode(short[] lin, int offset, byte[] encoded, int size);

	public static native void close();
}
