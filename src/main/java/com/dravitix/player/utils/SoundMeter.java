package com.dravitix.player.utils;

import android.media.MediaRecorder;

import java.io.IOException;

/**
 * Records the microphone to an .amr file and reports the loudness while recording.
 */
public class SoundMeter {
	private static final double EMA_FILTER = 2700.0;
	private MediaRecorder mRecorder;

	/** Starts recording into the file at path (AMR narrow band). */
	public void create(String path) {
		// A second create while recording is ignored, and the first file keeps recording.
		if (mRecorder != null) {
			return;
		}
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(path);
		// Prepare and start failures are only logged; mRecorder stays set, so stop() still
		// releases it.
		try {
			mRecorder.prepare();
			mRecorder.start();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/** Ends the recording; the recorder throws when nothing was recorded, which leaves no clip. */
	public void stop() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			// Release and reset run even when stop threw, so the next create builds a new
			// recorder.
			mRecorder.release();
			mRecorder = null;
		}
	}

	/** The peak level since the last call, scaled to about 0..12; 0 when not recording. */
	public double getAmplitude() {
		if (mRecorder != null) {
			// getMaxAmplitude peaks at 32767, and 32767 / 2700 is about 12.1.
			return mRecorder.getMaxAmplitude() / EMA_FILTER;
		}
		return 0;
	}
}
