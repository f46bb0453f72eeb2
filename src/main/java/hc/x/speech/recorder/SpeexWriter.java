package hc.x.speech.recorder;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Writes the packets queued by putData() (the header first, then the encoded frames) through a
 * SpeexSimpleWriteClient, and stops it once recording ends and the queue is written.
 */
public class SpeexWriter implements Runnable {
	private String				fileName;
	private volatile boolean	isRecording;
	private List<byte[]>		list	= Collections.synchronizedList(new LinkedList<byte[]>());
	
	public SpeexWriter(String fileName) {
		this.fileName = fileName;
	}
	
	@Override
	public void run() {
		SpeexSimpleWriteClient client = new SpeexSimpleWriteClient();
		client.start(this.fileName);
		while(this.isRecording || this.list.size() > 0) {
			if(this.list.size() == 0) {
				try {
					Thread.sleep(20L);
				}
				catch(InterruptedException e) {
					e.printStackTrace();
				}
			}
			else {
				byte[] data = this.list.remove(0);
				client.writeTag(data, data.length);
			}
		}
		client.stop();
	}
	
	public void putData(byte[] data, int size) {
		this.list.add(Arrays.copyOf(data, size));
	}
	
	public void setRecording(boolean isRecording) {
		this.isRecording = isRecording;
	}
}
