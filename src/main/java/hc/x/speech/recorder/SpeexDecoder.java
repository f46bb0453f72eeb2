/*
 * Reads a Speex file on its own thread, decodes it one frame at a time into PCM samples, and
 * queues each decoded frame for a consumer to poll. getHeaderInfo opens the reader and parses the
 * first 80 bytes as the header. run then reads fixed-size frames whose byte length comes from that
 * header, so the header must be read first. Consumers poll getData and check isRunning. m_mutex
 * guards the queue and the running flag.
 */
package hc.x.speech.recorder;

import hc.x.speech.Speex;
import hc.x.speech.SpeexHeaderInfo;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SpeexDecoder implements Runnable {
	private final Object		m_mutex		= new Object();
	private SpeexReader			m_reader	= null;
	private List<SpeexReadData>	m_dataList	= null;
	private SpeexHeaderInfo		m_headerInfo	= null;
	private boolean				m_isRunning;
	
	public SpeexDecoder(String fileName) {
		this.m_reader = new SpeexReader(fileName);
		this.m_dataList = Collections.synchronizedList(new LinkedList<SpeexReadData>());
		this.m_isRunning = false;
	}
	
	@Override
	public void run() {
		
		if(this.m_reader.start() == true) {
			// Reading the header first moves the stream past its 80 bytes. If the header was
			// parsed earlier, start returns true without reopening, so reading carries on from
			// after it.
			int iFrameSize = getHeaderInfo().getFrameSize();//number of bytes per frame
			byte[] byData = new byte[iFrameSize];
			// The loop ends on the first short read, so a trailing partial frame is dropped.
			// SpeexReader.read returning 0 or -1 also ends it.
			while(this.m_reader.read(byData, 0, iFrameSize) == iFrameSize) {
				synchronized(this.m_mutex) {
					short[] ready = new short[512];
					// The 512-short array is output scratch; only iLenDecoded samples are copied
					// into the queue.
					int iLenDecoded = Speex.decode(byData, ready, iFrameSize);
					putData(ready, iLenDecoded);
				}
			}
			// Cleared when input ends, which tells pollers that nothing more will be queued.
			this.m_isRunning = false;
		}
	}
	
	public void setIsRunning(boolean isRun) {
		synchronized(this.m_mutex) {
			this.m_isRunning = isRun;
		}
	}
	
	public boolean isRunning() {
		synchronized(this.m_mutex) {
			return this.m_isRunning;
		}
	}
	
	public SpeexHeaderInfo getHeaderInfo() {
		if(this.m_headerInfo == null) {
			if(this.m_reader.start() == true) {
				byte[] byInfo = new byte[80];
				this.m_reader.read(byInfo, 0, 80);
				this.m_headerInfo = Speex.parseHeaderInfo(byInfo);
			}
		}
		return this.m_headerInfo;
	}
	
	/**
	 * Returns the oldest decoded frame, or null when the queue is empty. Null alone does not mean
	 * the end of the stream, so callers must also check isRunning.
	 */
	public short[] getData() {
		synchronized(this.m_mutex) {
			if(this.m_dataList.size() > 0) {
				SpeexReadData data = this.m_dataList.remove(0);
				return data.ready;
			}
			return null;
		}
	}
	
	private void putData(short[] ready, int len) {
		synchronized(this.m_mutex) {
			SpeexReadData data = new SpeexReadData(ready, len);
			this.m_dataList.add(data);
		}
	}
}
