/*
 * Plays a Speex file through AudioTrack. run gets the header from the decoder, then builds a
 * streaming 16-bit track with the header's sample rate and mono or stereo output. It starts the
 * decoder thread and writes each decoded frame to the track until the decoder has stopped and its
 * queue is empty. If the header cannot be read, nothing plays.
 */
package hc.x.speech.recorder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import hc.x.speech.SpeexHeaderInfo;

public class SpeexTracker implements Runnable {
	private AudioTrack			m_tracker	= null;
	private SpeexDecoder		m_decoder	= null;
	
	public SpeexTracker(String fileName) {
		this.m_decoder = new SpeexDecoder(fileName);
	}
	
	@Override
	public void run() {
		SpeexHeaderInfo info = this.m_decoder.getHeaderInfo();
		if(info != null) {
			int iSampleRate = info.getRate();
			int iChannel = AudioFormat.CHANNEL_OUT_MONO;
			// Any channel count other than 1 is played as stereo.
			if(info.getChannels() != 1) {
				iChannel = AudioFormat.CHANNEL_OUT_STEREO;
			}
			int iMinBuf = AudioTrack.getMinBufferSize(iSampleRate, iChannel, AudioFormat.ENCODING_PCM_16BIT);
			this.m_tracker = new AudioTrack(AudioManager.STREAM_MUSIC, iSampleRate, iChannel, AudioFormat.ENCODING_PCM_16BIT,
					iMinBuf, AudioTrack.MODE_STREAM);
			
			Thread threadDecoder = new Thread(this.m_decoder);
			// The flag is set before the thread starts, so the loop below cannot see isRunning
			// false before decoding begins and exit early.
			this.m_decoder.setIsRunning(true);
			threadDecoder.start();
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
			this.m_tracker.play();
			short[] data = null;
			// Plays queued frames while decoding goes on and drains them after it ends; sleeps
			// 50 ms whenever the queue is empty.
			while((data = this.m_decoder.getData()) != null || this.m_decoder.isRunning() == true) {
				if(data != null) {
					this.m_tracker.write(data, 0, data.length);
				}
				else {
					try {
						Thread.sleep(50);
					}
					catch(InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			// Reached only after the queue is drained and decoding has finished, and the track is
			// then released.
			this.m_tracker.stop();
			this.m_tracker.release();
		}
	}
}
