/*
 * Drives voice recording and playback on a host run: a shadow AudioRecord source feeds the app a
 * generated tone as microphone input, and Speaker counts the samples it plays. run records into
 * voice.spx and waits for the write to finish. It then counts frames using the 80-byte Speex
 * header, plays the file, and waits until Speaker has seen the expected decoded sample count.
 */
package run;

import android.media.AudioTrack;

import hc.x.speech.Speex;
import hc.x.speech.SpeechEngine;
import hc.x.speech.SpeexHeaderInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

/** Voice messages: drives them from the running app and prints what happened. */
public class VoiceRun {
    /** The host speaker: counts the 16-bit samples the app writes (ShadowAudioTrack takes bytes only). */
    @Implements(AudioTrack.class)
    public static class Speaker extends ShadowAudioTrack {
        /**
         * Shared between the playback writes and the polling in run, so it is atomic.
         */
        static final AtomicInteger played = new AtomicInteger();

        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            // size counts shorts, not bytes; returning it tells the caller that every sample was
            // accepted.
            played.addAndGet(size);
            return size;
        }
    }

    static void run(AppStart.Env env) throws Exception {
        // the microphone: a 500 Hz tone at 8 kHz, in real time
        long[] sample = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buf, int offset, int size, boolean blocking) {
                // sample[0] is the running sample index, kept in an array so the anonymous class
                // can change it; sin(pi*n/8) repeats every 16 samples, which at 8000 samples/s is
                // 500 Hz, with amplitude 8000.
                for (int i = 0; i < size; i++) buf[offset + i] = (short) (8000 * Math.sin(Math.PI * sample[0]++ / 8));
                // Each sample takes 125,000 ns (1/8000 s), so a 160-sample read blocks about 20 ms
                // and the source keeps real-time pace.
                LockSupport.parkNanos(size * 125_000L);
                return size;
            }
        });
        File file = new File(env.app.getFilesDir(), "voice.spx");
        env.print("voice", "startRecord -> " + SpeechEngine.startRecord(file.getPath()));
        Thread.sleep(800);
        env.print("voice", "volume seen while recording: " + SpeechEngine.getRecordingVoiceVolume());
        SpeechEngine.stopRecord();
        waitFor(() -> SpeechEngine.getWriteOver() == 1);
        byte[] bytes = Files.readAllBytes(file.toPath());
        SpeexHeaderInfo info = Speex.parseHeaderInfo(Arrays.copyOf(bytes, 80));
        env.print("voice", "writeOver " + SpeechEngine.getWriteOver() + ", " + file.getName() + " " + bytes.length
                + " bytes, header rate " + info.getRate() + " channels " + info.getChannels() + " frame " + info.getFrameSize()
                + " bytes, " + (bytes.length - 80) / info.getFrameSize() + " frames");
        // Expected decoded samples: e.g. a 2080-byte file with 20-byte frames holds 100 frames,
        // multiplied by Speex.getFrameSize().
        int want = (bytes.length - 80) / info.getFrameSize() * Speex.getFrameSize();
        SpeechEngine.getSpeechEngine().play(file.getPath());
        waitFor(() -> Speaker.played.get() >= want);
        env.print("voice", "play: " + Speaker.played.get() + " samples written to the AudioTrack (" + want + " decoded)");
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms at most 250 times (about 5 s) and returns silently on timeout, so the
        // caller prints whatever state was reached.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) Thread.sleep(20);
    }
}
