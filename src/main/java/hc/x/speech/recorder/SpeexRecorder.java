/*
 * Records microphone PCM with AudioRecord, reports a coarse volume level to SpeechEngine, and
 * feeds the samples to a SpeexEncoder thread that writes the Speex file. The order of calls is:
 * construct it (this creates parent directories and reads the codec frame size), call
 * checkCanRecorder to create and start the AudioRecord, run it on a thread, then call
 * setRecording(true) to release its wait. setRecording(false) ends the read loop, after which the
 * AudioRecord is stopped and released and the encoder is told to stop. writeOverState starts at -1
 * and is changed only through setWriteOverState.
 */
package hc.x.speech.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import hc.x.speech.SpeechEngine;
import hc.x.speech.Speex;
import hc.x.speech.SpeexHeaderInfo;

import java.io.File;

/**
 * speex encode recorder
 *
 */
public class SpeexRecorder implements Runnable {// 用于录音的线程
	private final Object		mutex		= new Object();// 线程锁
	private AudioRecord			recordInstance;// 录音类的实例
	private volatile boolean	isRecording;
	private int					sampleRate	= 0;
	// audioformat采样的位数
	public static int			audioEncoding	= AudioFormat.ENCODING_PCM_16BIT;
	// 声道设置
	public static int			channelConfig	= AudioFormat.CHANNEL_IN_MONO;
	/**
	 * Samples per read, equal to the Speex frame size, so each queued chunk is one encoder frame.
	 */
	private int					packagesize	=0;
	public String				fileName	= null;						// 文件名字
	//写到文件是否出错
	private int writeOverState = -1;//-1表示错误 1表示成功
	
	public SpeexRecorder(String fileName, int sampleRate) {
		this.fileName = fileName;
		File file = new File(this.fileName);
		File parent = file.getAbsoluteFile().getParentFile();
		if(!parent.exists()) {
			parent.mkdirs();
		}
		
			this.sampleRate = sampleRate;
			packagesize = Speex.getFrameSize();
			writeOverState = -1;
	}
	
	/**
	 * 写入文件的结果状态
	 */
	public int getWriteOverState(){
		return writeOverState;
	}
	
	public void setWriteOverState(int state){
		writeOverState = state;
	}
	
	/**
	 * Stops the AudioRecord only while it is recording, then releases it. The field keeps pointing
	 * at the released instance.
	 */
	public void closeRecorder() {
		if(recordInstance != null) {
			if(recordInstance.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
				recordInstance.stop();
			}
			recordInstance.release();
		}
	}
	
	/**
	 * Creates and starts recordInstance, releasing any earlier one; run() reads from it, so this
	 * must succeed before run() records.
	 */
	public boolean checkCanRecorder() {
		boolean canUse = false;
		try {
			// bs is the platform minimum buffer size in bytes, and it is used as the AudioRecord
			// buffer size.
			int bs = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioEncoding);
			short[] buffer = new short[packagesize];
			closeRecorder();
			recordInstance = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
					channelConfig, audioEncoding, bs);
			recordInstance.startRecording();
			// A single test read. A non-error count while the state is RECORDING shows the
			// microphone works, and the instance is left running for run to use.
			int r = recordInstance.read(buffer, 0, packagesize);
			if(r == AudioRecord.ERROR_INVALID_OPERATION) {
				canUse = false;
			}
			else if(r == AudioRecord.ERROR_BAD_VALUE) {
				canUse = false;
			}
			else if(r == AudioRecord.ERROR_INVALID_OPERATION) {
				canUse = false;
			}
			else {
				if(recordInstance.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
					canUse = true;
				}
				else {
					canUse = false;
				}
			}
		}
		catch(Exception e) {
			// Any exception, such as a failed AudioRecord construction, reports the recorder as
			// unusable.
			canUse = false;
		}
		return canUse;
	}
	
	@Override
	public void run() {
		int iChanCount = 1;
		if(channelConfig == AudioFormat.CHANNEL_IN_MONO) {
			iChanCount= 1;
		} else {
			iChanCount = 2;
		}
		//编码
		SpeexEncoder encoder = new SpeexEncoder(this.fileName,new SpeexHeaderInfo(sampleRate,iChanCount,0));
		Thread encodeThread = new Thread(encoder);
		encoder.setRecording(true);
		// The encoder is started before the wait, so it is already polling when the first samples
		// arrive.
		encodeThread.start();
		// 录音
		synchronized(mutex) {// 在还未启动多持之前不要录音的，启动完毕后悔执行这一句的
			while(!this.isRecording) {// 此标志若false,则await,启动后self.notify()就会进来
				try {
					// The while loop re-checks the flag after every wakeup, so a spurious wakeup
					// keeps waiting.
					mutex.wait();
				}
				catch(InterruptedException e) {
					throw new IllegalStateException("Wait() interrupted!", e);
				}
			}
		}
		
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);// THREAD_PRIORITY_URGENT_AUDIO
		try {
			AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioEncoding);
			short[] buffer = new short[packagesize];
			
			//循环  
			while(this.isRecording) {//16bits
				int bufferReadResult = recordInstance.read(buffer, 0, packagesize);
				if(bufferReadResult == AudioRecord.ERROR_INVALID_OPERATION) {
					throw new IllegalStateException("read() returned AudioRecord.ERROR_INVALID_OPERATION");
				}
				else if(bufferReadResult == AudioRecord.ERROR_BAD_VALUE) {
					throw new IllegalStateException("read() returned AudioRecord.ERROR_BAD_VALUE");
				}
				else if(bufferReadResult == AudioRecord.ERROR_INVALID_OPERATION) {
					throw new IllegalStateException("read() returned AudioRecord.ERROR_INVALID_OPERATION");
				}
				long v = 0;
				// 将 buffer 内容取出，进行平方和运算  
				for(int i = 0; i < buffer.length; i++) {
					v += buffer[i] * buffer[i];
				}
				// 平方和除以数据总长度，得到音量大小。可以获取白噪声值，然后对实际采样进行标准化。  
				if(bufferReadResult > 0) {
					// This is the mean square divided by 10000. For example, a full read where
					// every sample is ±3000 gives 9,000,000 / 10000 = 900, which maps to level 2.
					long mean = v / bufferReadResult / 10000L;
					if(mean < 500) {
						SpeechEngine.setRecordingVoiceVolume(1);
					} else if(mean < 1000) {
						SpeechEngine.setRecordingVoiceVolume(2);
					} else if(mean < 5000) {
						SpeechEngine.setRecordingVoiceVolume(3);
					} else if(mean < 8000) {
						SpeechEngine.setRecordingVoiceVolume(4);
					} else {
						SpeechEngine.setRecordingVoiceVolume(5);
					}
				} else {
					// A read of zero samples reports level 0.
					SpeechEngine.setRecordingVoiceVolume(0);
				}
				// Only the first bufferReadResult samples are copied, so the buffer can be reused
				// by the next read.
				encoder.putData(buffer, bufferReadResult);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		} finally {
			// This runs after a normal stop or any exception in the loop, releasing the microphone
			// and ending the encoder loop.
			if(recordInstance != null) {
				recordInstance.stop();
				recordInstance.release();
			}
			encoder.setRecording(false);
		}
	}
	
	/**
	 * Setting the flag true wakes the waiting run. Setting it false ends the read loop after the
	 * current read.
	 */
	public void setRecording(boolean isRecording) {
		synchronized(this.mutex) {
			this.isRecording = isRecording;
			if(this.isRecording) {
				mutex.notify();
			}
		}
	}
	
	public boolean isRecording() {
		synchronized(this.mutex) {
			return isRecording;
		}
	}
}
