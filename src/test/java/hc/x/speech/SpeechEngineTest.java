/*
 * Robolectric tests of the Speex speech engine with the audio hardware faked on both sides. setUp
 * installs a microphone source that plays a sine tone, and the Speaker shadow captures each 16-bit
 * sample the app writes to an AudioTrack. recordThenPlay records into a file, checks its 80-byte
 * header and frame layout, then plays the file back and checks the decoded tone's pitch and
 * loudness. The other tests cover the header codec, startRecord's return codes and the reported
 * volume levels.
 */
package hc.x.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.AudioRecord;
import android.media.AudioTrack;

import hc.x.speech.recorder.SpeexRecorder;
import hc.x.speech.recorder.SpeexTracker;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SpeechEngineTest.Speaker.class)
public class SpeechEngineTest {

	/** The host speaker: keeps the 16-bit samples the app writes (ShadowAudioTrack takes bytes only). */
	@Implements(AudioTrack.class)
	public static class Speaker extends ShadowAudioTrack {
		/**
		 * Synchronized because the playback thread appends while the test thread polls the size;
		 * cleared in each setUp.
		 */
		static final List<Short> played = Collections.synchronizedList(new ArrayList<Short>());
		static volatile int rate;
		@RealObject AudioTrack track;

		@Implementation
		protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
			rate = track.getSampleRate();
			for (int i = offset; i < offset + size; i++) played.add(data[i]);
			return size;
		}
	}

	/** The host microphone: a 500 Hz tone of this amplitude at 8 kHz, in real time. */
	static volatile int amplitude;
	/**
	 * Running sample index, not reset between reads or tests, so the tone carries on without a
	 * phase jump.
	 */
	static long sample;
	File file;

	@Before
	public void setUp() {
		System.loadLibrary("xf"); // as the update screen loads it, inside the sandbox
		Speaker.played.clear();
		file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "voice.spx");
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] buf, int offset, int size, boolean blocking) {
				// sin(π·n/8) repeats every 16 samples, which at 8000 Hz is 8000/16 = 500 Hz;
				// sample 4 gives the full amplitude.
				for (int i = 0; i < size; i++) buf[offset + i] = (short) (amplitude * Math.sin(Math.PI * sample++ / 8));
				// Blocks for the time the samples take at 8 kHz, 125 µs each, so 160 samples take
				// 20 ms.
				LockSupport.parkNanos(size * 125_000L);
				return size;
			}
		});
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 750 × 20 ms, 15 s in all, then asserts once more so that a timeout fails the
		// test.
		for (int i = 0; i < 750 && !done.getAsBoolean(); i++) Thread.sleep(20);
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void recordThenPlay() throws Exception {
		amplitude = 10000;
		// "-1" is the answer for a started recording; getWriteOver stays 0 until the stopped
		// recording has been written out.
		assertEquals("-1", SpeechEngine.startRecord(file.getPath()));
		SpeexRecorder recorder = SpeechEngine.getSpeechEngine().recorderInstance;
		Thread.sleep(600);
		assertEquals(0, SpeechEngine.getWriteOver());
		SpeechEngine.stopRecord();
		waitFor(() -> SpeechEngine.getWriteOver() == 1);
		// The microphone field is private, so it is read by reflection to check that it was
		// released.
		Field microphone = SpeexRecorder.class.getDeclaredField("recordInstance");
		microphone.setAccessible(true);
		assertEquals(AudioRecord.STATE_UNINITIALIZED, ((AudioRecord) microphone.get(recorder)).getState()); // released

		byte[] bytes = Files.readAllBytes(file.toPath());
		SpeexHeaderInfo info = Speex.parseHeaderInfo(Arrays.copyOf(bytes, 80));
		assertEquals(8000, info.getRate());
		assertEquals(1, info.getChannels());
		// Everything after the 80-byte header is whole encoded frames of the header's frame size.
		int frames = (bytes.length - 80) / info.getFrameSize();
		assertTrue(frames > 10);
		assertEquals(0, (bytes.length - 80) % info.getFrameSize());

		SpeechEngine.getSpeechEngine().play(file.getPath());
		// Each decoded frame yields Speex.getFrameSize() samples, so playback is done when all the
		// frames have reached the speaker.
		waitFor(() -> Speaker.played.size() == frames * Speex.getFrameSize());
		assertEquals(8000, Speaker.rate);
		// past the codec's start-up: a loud signal crossing zero at the tone's rate (1000 per second)
		int crossings = 0;
		double energy = 0;
		// Skips the first 800 samples, which is 100 ms at 8 kHz.
		List<Short> tail = Speaker.played.subList(800, Speaker.played.size());
		for (int i = 1; i < tail.size(); i++) {
			// A sign change between neighbouring samples is a zero crossing; a 500 Hz tone crosses
			// twice per cycle, 1000 times a second.
			if ((tail.get(i) >= 0) != (tail.get(i - 1) >= 0)) crossings++;
			energy += tail.get(i) * (double) tail.get(i);
		}
		// Crossings per sample times 8000 gives crossings per second: 2000 crossings over 16000
		// samples gives 1000, and the check allows ±100.
		assertEquals(1000, crossings * 8000 / tail.size(), 100);
		// The RMS must exceed 2000, against about 7071 for a sine of amplitude 10000.
		assertTrue(Math.sqrt(energy / tail.size()) > 2000);
	}

	@Test
	public void headerRoundTripAndFileWithoutHeader() throws Exception {
		byte[] header = Speex.createHeader(new SpeexHeaderInfo(16000, 2, 38));
		assertEquals(80, header.length);
		// The header starts with "Speex" padded with spaces to 8 ASCII bytes.
		assertEquals("Speex   ", new String(header, 0, 8, "US-ASCII"));
		SpeexHeaderInfo info = Speex.parseHeaderInfo(header);
		assertEquals(16000, info.getRate());
		assertEquals(2, info.getChannels());
		assertEquals(38, info.getFrameSize());

		assertNull(Speex.parseHeaderInfo(new byte[80]));
		// A 400-byte file without the header plays no sample; run() is called directly, on the
		// test thread.
		Files.write(file.toPath(), new byte[400]);
		new SpeexTracker(file.getPath()).run();
		assertTrue(Speaker.played.isEmpty());
	}

	@Test
	public void startRecordBranchesAndVoiceVolume() throws Exception {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] buf, int offset, int size, boolean blocking) {
				return AudioRecord.ERROR_INVALID_OPERATION;
			}
		});
		// A failing microphone read makes startRecord answer "1"; setUp() then restores the tone
		// source.
		assertEquals("1", SpeechEngine.startRecord(file.getPath()));
		setUp();

		amplitude = 0;
		assertEquals("-1", SpeechEngine.startRecord(file.getPath()));
		// The volume reads about 0.2 in silence, 0.6 at amplitude 5000 and 1 at amplitude 30000.
		waitFor(() -> Math.abs(SpeechEngine.getRecordingVoiceVolume() - 0.2f) < 0.01f);
		amplitude = 5000;
		waitFor(() -> Math.abs(SpeechEngine.getRecordingVoiceVolume() - 0.6f) < 0.01f);
		amplitude = 30000;
		waitFor(() -> Math.abs(SpeechEngine.getRecordingVoiceVolume() - 1f) < 0.01f);
		// a second start stops the recording
		assertEquals("0", SpeechEngine.startRecord(file.getPath()));
		Thread.sleep(300); // its threads close the file

		// a file that cannot be opened ends as a write error, not a recording that never ends
		File notAFolder = new File(file.getParent(), "plain");
		Files.write(notAFolder.toPath(), new byte[1]);
		// A path under a plain file cannot be created, yet startRecord still answers "-1"; the
		// failure shows only in the write-over state.
		assertEquals("-1", SpeechEngine.startRecord(new File(notAFolder, "voice.spx").getPath()));
		SpeexRecorder recorder = SpeechEngine.getSpeechEngine().recorderInstance;
		Thread.sleep(300);
		SpeechEngine.stopRecord();
		waitFor(() -> SpeechEngine.getWriteOver() == 1);
		// getWriteOver is 1, as for any finished recording, but the recorder's own state is -1 for
		// the write error.
		assertEquals(-1, recorder.getWriteOverState());
	}
}
