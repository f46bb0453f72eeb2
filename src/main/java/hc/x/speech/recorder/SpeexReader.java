/*
 * Wraps a FileInputStream over one Speex file. start opens the file and returns true at once if it
 * is already open. read returns the stream's count, or -1 at end of file. stop closes the stream
 * and resets the state, so a later start reopens the file from the beginning.
 */
package hc.x.speech.recorder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * read speex file
 *
 */
public class SpeexReader {
	private String		m_fileName;
	private InputStream	m_inputStream;
	private boolean		m_isRunning;
	
	public SpeexReader(String fileName) {
		this.m_fileName = fileName;
		this.m_isRunning = false;
	}
	
	/**
	 * Returns 0 when start has not succeeded or when an IOException occurs, so callers that loop
	 * until a short count stop in both cases.
	 */
	public int read(byte[] buffer, int offset, int length) {
		if(this.m_inputStream != null && this.m_isRunning == true) {
			try {
				return this.m_inputStream.read(buffer, offset, length);
			}
			catch(IOException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	public boolean start() {
		if(this.m_isRunning == true) {
			return true;
		}
		File file = new File(this.m_fileName);
		if(file.exists() == false) {
			return false;
		}
		try {
			this.m_inputStream = new FileInputStream(file);
			this.m_isRunning = true;
			return true;
		}
		catch(FileNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public boolean isRunning() {
		return this.m_isRunning;
	}
	
	/**
	 * Call only after a successful start, because m_inputStream is closed without a null check.
	 */
	public void stop() {
		try {
			this.m_inputStream.close();
		}
		catch(IOException e) {
			e.printStackTrace();
		}
		this.m_inputStream = null;
		this.m_isRunning = false;
	}
}
