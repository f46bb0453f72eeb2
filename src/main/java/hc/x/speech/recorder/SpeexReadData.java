/*
 * Holds its own copy of the first size samples, so the caller can reuse its buffer.
 */
package hc.x.speech.recorder;

/**
 * read speex stream data
 *
 */
public class SpeexReadData {
	public short[] ready;
	
	public SpeexReadData(short[] values, int size) {
		this.ready = new short[size];
		System.arraycopy(values, 0, ready, 0, size);
	}
}
