/*
 * Writes raw bytes to a file and reports success or failure to the engine's current recorder when
 * stopped. Open and write errors set the shared SpeechEngine.isWriterError flag instead of
 * throwing. stop reads that flag, sets the recorder's writeOverState to 1 or -1, clears the flag,
 * and detaches the recorder. Call start, then writeTag any number of times, then stop.
 */
package hc.x.speech.recorder;

import hc.x.speech.SpeechEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SpeexSimpleWriteClient {
	private OutputStream out= null;
	
	public void start(String filename){
		init(filename);
	}

	private void init(String filename){
		// An open failure leaves out null and is reported as a write error by stop().
		try {
			open(filename);
		} catch (IOException e) {
			SpeechEngine.isWriterError = true;
			e.printStackTrace();
		}
	}


	public void open(String f) throws IOException
	{

		File file=new File(f);
		// Any existing file is removed before a new stream is opened on the path.
		file.delete();
		out = new FileOutputStream (file);

	}
	
	public void stop(){
		try {
			if(out != null){
				out.flush();
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			out = null;
			// If no recorder is attached, the error flag keeps its value for the next session.
			if(SpeechEngine.getSpeechEngine().recorderInstance != null){
				if(!SpeechEngine.isWriterError){
					SpeechEngine.getSpeechEngine().recorderInstance.setWriteOverState(1);
				}else{
					SpeechEngine.getSpeechEngine().recorderInstance.setWriteOverState(-1);
					SpeechEngine.isWriterError = false;
				}
				SpeechEngine.getSpeechEngine().recorderInstance = null;
			}
		}
	}
	

	public void writeTag(byte data[], int length)
	{
		// Writes after a failed open or after stop are ignored.
		if(out == null){
			return;
		}
		try {
			out.write(data, 0, length);
		} catch (IOException e) {
			SpeechEngine.isWriterError = true;
			e.printStackTrace();
		}

	}
}
