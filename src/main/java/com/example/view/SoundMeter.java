package com.example.view;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.IOException;

/**
 * Records a voice note to external storage and reports its level on ChatActivity's 0..12 scale.
 */
public class SoundMeter {
	private MediaRecorder mRecorder = null;

	public void start(String name) {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return;
		}
		if (mRecorder == null) {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(Environment.getExternalStorageDirectory() + "/" + name);
			try {
				mRecorder.prepare();
				mRecorder.start();
			} catch (IOException e) {
				e.printStackTrace();
				mRecorder.release();
				mRecorder = null;
			}
		}
	}

	public void stop() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			mRecorder.release();
			mRecorder = null;
		}
	}

	public double getAmplitude() {
		// getMaxAmplitude runs 0..32767; 2700 a step gives 0..12.
		if (mRecorder != null)
			return mRecorder.getMaxAmplitude() / 2700.0;
		return 0;
	}
}
