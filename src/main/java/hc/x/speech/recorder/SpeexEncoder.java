/*
 * Drains queued PCM frames on its own thread, encodes each one with Speex, and hands the bytes to
 * a SpeexWriter running on a second thread. Producers call putData, and run polls the queue every
 * 20 ms while the recording flag is set. Just before the first encoded frame it writes a header
 * whose frame size is that frame's encoded length. Clearing the flag ends the loop and stops the
 * writer, and any frames still queued are not encoded.
 */
package hc.x.speech.recorder;

import hc.x.speech.Speex;
import hc.x.speech.SpeexHeaderInfo;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SpeexEncoder implements Runnable {
	private String				fileName;
	private final Object		mutex				= new Object();
	/**
	 * Size in bytes of each encoded-output buffer.
	 */
	public static int			encoder_packagesize	= 1024;
	private byte[]				processedData		= new byte[encoder_packagesize];
	private volatile boolean	isRecording;
	List<SpeexReadData>			list				= null;
	private SpeexHeaderInfo		m_headInfo			= null;
	
	public SpeexEncoder(String fileName,SpeexHeaderInfo headInfo) {
		this.list = Collections.synchronizedList(new LinkedList<SpeexReadData>());
		this.fileName = fileName;
		this.m_headInfo = headInfo;
	}
	
	@Override
	public void run() {
		SpeexWriter instance = new SpeexWriter(this.fileName);
		Thread thread = new Thread(instance);
		instance.setRecording(true);
		thread.start();
		boolean m_needHeader = true;
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		while(this.isRecording()) {
			if(this.list.size() == 0) {
				try {
					Thread.sleep(20L);
				}
				catch(InterruptedException e) {
					e.printStackTrace();
				}
			}
			else if(this.list.size() > 0) {
				int iRet = 0;
				synchronized(this.mutex) {
					SpeexReadData data = this.list.remove(0);
					// iRet is the encoded byte count. A result of zero or less skips the frame.
					iRet = Speex.encode(data.ready, 0, processedData, data.ready.length);
				}
				if(iRet > 0) {
					if(m_needHeader == true) {
						/*create speex head*/
						m_headInfo.setFrameSize(iRet);
						byte head[] = Speex.createHeader(m_headInfo);
						instance.putData(head, head.length);
						m_needHeader = false;
					}
					instance.putData(processedData, iRet);
					// A fresh buffer is allocated, so the next encode never writes into the array
					// just passed to the writer.
					processedData = new byte[encoder_packagesize];
				}
			}
		}
		instance.setRecording(false);
	}
	
	public void putData(final short[] values, int size) {
		synchronized(this.mutex) {
			SpeexReadData data = new SpeexReadData(values, size);
			this.list.add(data);
		}
	}
	
	public void setRecording(boolean isRecording) {
		synchronized(this.mutex) {
			this.isRecording = isRecording;
		}
	}
	
	public boolean isRecording() {
		synchronized(this.mutex) {
			return this.isRecording;
		}
	}
}
