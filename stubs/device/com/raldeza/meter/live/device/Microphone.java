/*
 * Stand-in for the phone's microphone: serves 16-bit PCM mono samples (a WAV file, or samples
 * made by a test) to the app's AudioRecord through Robolectric's ShadowAudioRecord, at the rate
 * the app asked for and in step with the app's clock: a read returns once the app's clock has
 * passed the end of the block, as a real microphone does. It goes on through the samples from
 * read to read and starts over at the end; a new AudioRecord (a resume's) begins again.
 */
package com.raldeza.meter.live.device;

import android.media.AudioRecord;
import android.os.SystemClock;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

import org.robolectric.shadows.ShadowAudioRecord;

public class Microphone implements ShadowAudioRecord.AudioRecordSourceProvider {
	final short[] samples;
	final int rate;
	AudioRecord record;
	ShadowAudioRecord.AudioRecordSource source;

	public Microphone(short[] samples, int rate) {
		this.samples = samples;
		this.rate = rate;
	}

	/** Reads a 16-bit PCM mono WAV file. */
	public static Microphone fromWav(Path wav) throws IOException {
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(wav)).order(ByteOrder.LITTLE_ENDIAN);
		int rate = 0;
		b.position(12);
		while (b.remaining() >= 8) {
			int id = b.getInt(), size = b.getInt(), at = b.position();
			if (id == 0x20746d66) { // "fmt "
				if (b.getShort(at) != 1 || b.getShort(at + 2) != 1 || b.getShort(at + 14) != 16)
					throw new IOException(wav + ": not 16-bit PCM mono");
				rate = b.getInt(at + 4);
			} else if (id == 0x61746164) { // "data"
				short[] samples = new short[Math.min(size, b.remaining()) / 2];
				b.asShortBuffer().get(samples);
				return new Microphone(samples, rate);
			}
			b.position(at + size + (size & 1));
		}
		throw new IOException(wav + ": no data");
	}

	public void plugIn() {
		ShadowAudioRecord.setSourceProvider(this);
	}

	// Robolectric asks for a source at every read: one source a recording keeps its place.
	@Override
	public synchronized ShadowAudioRecord.AudioRecordSource get(AudioRecord record) {
		if (record != this.record) {
			this.record = record;
			source = listen(record);
		}
		return source;
	}

	ShadowAudioRecord.AudioRecordSource listen(AudioRecord record) {
		final long start = SystemClock.uptimeMillis();
		return new ShadowAudioRecord.AudioRecordSource() {
			long served = 0;

			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				int appRate = record.getSampleRate();
				while ((served + size) * 1000 / appRate > SystemClock.uptimeMillis() - start) {
					if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) return 0;
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						return 0;
					}
				}
				for (int i = 0; i < size; i++)
					data[offset + i] = samples[(int) ((served + i) * rate / appRate % samples.length)];
				served += size;
				return size;
			}
		};
	}
}
