package com.brimezo.demo;

import java.io.FileOutputStream;
import java.io.IOException;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import de.sciss.jump3r.lowlevel.LameEncoder;

/**
 * Records the microphone (mono, 16-bit PCM) and encodes it on a background thread to an MP3 file
 * with the jump3r encoder. stop() returns once the file is complete.
 */
public class MP3Recorder {

	private String filePath;
	private int sampleRate;
	private volatile boolean isRecording = false;
	private AudioRecord audioRecord;
	private LameEncoder encoder;
	private byte[] buffer;
	private Thread recordThread;

	public MP3Recorder(String filePath, int sampleRate) {
		this.filePath = filePath;
		this.sampleRate = sampleRate;
	}

	/**
	 * The microphone starts here, so what is said before the thread runs is kept in its buffer.
	 */
	public void start() {
		if (isRecording) {
			return;
		}
		int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize * 2);
		// Signed 16-bit little-endian mono, the order AudioRecord hands the bytes in.
		encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(sampleRate, 16, 1, true, false),
				32, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
		buffer = new byte[minBufferSize];
		// Without the microphone (no permission) the file still gets a short silent MP3.
		if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
			audioRecord.startRecording();
		}
		isRecording = true;
		recordThread = new Thread() {
			@Override
			public void run() {
				record();
			}
		};
		recordThread.start();
	}

	public void stop() {
		isRecording = false;
		if (recordThread != null) {
			try {
				recordThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			recordThread = null;
		}
	}

	private void record() {
		byte[] mp3Buffer = new byte[encoder.getMP3BufferSize()];
		FileOutputStream output = null;
		try {
			output = new FileOutputStream(filePath);
			if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
				// At least one read, so a quick release still keeps what was buffered.
				do {
					int read = audioRecord.read(buffer, 0, buffer.length);
					if (read < 0) {
						Log.d("MP3Recorder", "read error " + read);
						break;
					}
					int encoded = encoder.encodeBuffer(buffer, 0, read, mp3Buffer);
					output.write(mp3Buffer, 0, encoded);
				} while (isRecording);
				audioRecord.stop();
			}
			int flushed = encoder.encodeFinish(mp3Buffer);
			output.write(mp3Buffer, 0, flushed);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			audioRecord.release();
			encoder.close();
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
