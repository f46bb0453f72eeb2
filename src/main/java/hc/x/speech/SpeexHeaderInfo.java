/*
 * Holds the sample rate, channel count and frame size of a Speex header, as returned by native
 * parseHeaderInfo and passed to createHeader; only the frame size can change after construction.
 */
package hc.x.speech;

/**
 * SpeexHeaderInfo
 * 
 */
public class SpeexHeaderInfo {
	/**
	 * maxFrameSize.
	 */
	private int m_nFrameSize;
	/**
	 * sample rate.
	 */
	private int m_nRate;
	/**
	 * channels.
	 */
	private int m_nChannels;

	/**
	 * Arguments come in rate, channels, frame size order, unlike the field declaration order.
	 */
	public SpeexHeaderInfo(int nRate, int nChannels, int nFrameSize) {
		m_nRate = nRate;
		m_nChannels = nChannels;
		m_nFrameSize = nFrameSize;
	}

	public int getRate() {
		return m_nRate;
	}

	public int getChannels() {
		return m_nChannels;
	}

	public void setFrameSize(int frameSize) {
		m_nFrameSize = frameSize;
	}

	public int getFrameSize() {
		return m_nFrameSize;
	}
}
