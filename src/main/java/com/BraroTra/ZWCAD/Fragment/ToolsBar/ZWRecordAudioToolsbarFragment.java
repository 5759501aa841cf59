/*
 * Press-and-hold recorder for voice notes: holding the button captures 44.1 kHz stereo 16-bit PCM
 * from the microphone into a raw file, and releasing it stops capture. A thread started for each
 * take drains the AudioRecord into that file while the volatile recording flag is true. It then
 * either shows a too-short toast or wraps the data in a 44-byte WAV header and tells the native
 * engine the take is finished. The audioRecord field is set on start and cleared only when that
 * thread ends, so a new take cannot begin until the previous one is written.
 */
package com.BraroTra.ZWCAD.Fragment.ToolsBar;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ElreVan.Api.Activity.ZWDwgViewerActivity;
import com.ElreVan.Api.Jni.ZWDwgJni;
import com.BraroTra.ZWCAD.R;
import com.ElreVan.Api.Fragment.ToolsBar.ZWToolsbarFragment;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import app.error.ToastHelper;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ZWRecordAudioToolsbarFragment extends ZWToolsbarFragment {

	private TextView tipText;
	private ImageButton recordButton;

	/**
	 * Reset by startRecording and advanced by the recording thread; each 176400 bytes of PCM adds
	 * one second.
	 */
	private double recordedSeconds = 0;
	private volatile boolean recording = false;

	private String pcmPath;
	private String wavPath;

	private AudioRecord audioRecord;
	/**
	 * Minimum buffer for the capture format, reused as the read chunk and the copy buffer size.
	 */
	private int bufferSize = 0;

	public ZWRecordAudioToolsbarFragment() {
		super();

		pcmPath = ElreVan_Api_FileManager.getRawAudioFilePath();
		wavPath = ElreVan_Api_FileManager.getTempAudioFilePath();

		bufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		View toolsbarLayout = inflater.inflate(R.layout.recordaudiobarlayout, container, false);

		tipText = (TextView) toolsbarLayout.findViewById(R.id.RecordTip);
		recordButton = (ImageButton) toolsbarLayout.findViewById(R.id.RecordBtn);
		// Looks up the same view as recordButton.
		ImageButton imageButton = (ImageButton) toolsbarLayout.findViewById(R.id.RecordBtn);
		imageButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					tipText.setText(R.string.Recording);
					recordButton.setBackgroundResource(R.drawable.voice_record_press);

					startRecording();

				} else if (event.getAction() == MotionEvent.ACTION_UP) {

					tipText.setText(R.string.HoldToRecord);
					recordButton.setBackgroundResource(R.drawable.voice_record_nor);
					stopRecording();

				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {

					tipText.setText(R.string.HoldToRecord);
					recordButton.setBackgroundResource(R.drawable.voice_record_nor);
					stopRecording();
				}
				// Returning true consumes every touch, so the button also gets the UP or CANCEL
				// that ends the take.
				return true;
			}
		});

		return toolsbarLayout;
	}

	/**
	 * Only stops capture and clears the flag; the thread sees the flag on its next pass, closes
	 * the file, finishes the take and releases the recorder.
	 */
	private void stopRecording() {
		
		if (!recording)
			return;
		audioRecord.stop();
		recording = false;
	}

	private void startRecording() {

		// Non-null while a take is captured or still being finished on its thread, so a press
		// during that time is ignored.
		if (audioRecord != null)
			return;

		recordedSeconds = 0;
		ZWDwgJni.refreshRecordingTime(recordedSeconds);

		// Uses the same rate, channels and encoding as the constructor's buffer query and the WAV
		// header.
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
				AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);

		audioRecord.startRecording();
		recording = true;

		new Thread(new RecordFinishTask()).start();

	}

	/**
	 * Runs once per take on its own thread and stays in writePcm until stopRecording clears the
	 * flag.
	 */
	class RecordFinishTask implements Runnable {

		@Override
		public void run() {

			writePcm();

			// A take under one second is not converted, and the finish callback is called only
			// when the WAV was written.
			if (recordedSeconds < 1) {

				ZWDwgViewerActivity.activityHolder.post(new Runnable() {

					@Override
					public void run() {

						ToastHelper.showToast(R.string.RecordTooShort);
					}
				});
			} else if (convertToWav(pcmPath, wavPath)) {

				ZWDwgJni.finishRecordAudio();
			}

			// Release and clear only after the file work, which lets the next startRecording
			// create a fresh recorder.
			audioRecord.release();
			audioRecord = null;
		}
	};

	/**
	 * Deletes any earlier raw file first. If the file cannot be opened, reading still loops until
	 * stop but the data is dropped and the seconds stay 0, so the take counts as too short.
	 */
	private void writePcm() {

		FileOutputStream fos = null;

		try {

			File file = new File(pcmPath);
			if (file.exists()) {
				file.delete();
			}
			fos = new FileOutputStream(file);

		} catch (Exception e) {
			e.printStackTrace();
		}

		byte[] buffer = new byte[bufferSize];

		while (recording) {

			int bufferReadResult = audioRecord.read(buffer, 0, bufferSize);
			if (bufferReadResult > 0) {
				if (fos != null) {
					try {
						fos.write(buffer, 0, bufferReadResult);
						// Four bytes per stereo 16-bit frame at 44100 frames per second: a read of
						// 17640 bytes adds 0.1 s.
						recordedSeconds += ((double) bufferReadResult) / (44100. * 4.);
						ZWDwgJni.refreshRecordingTime(recordedSeconds);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		if (fos != null) {
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns true only when the header and all the data were copied; any failure returns false,
	 * and then no finish callback is sent. The finally block closes both streams again on every
	 * path.
	 */
	private boolean convertToWav(String pcmPath, String wavPath) {

		byte[] buffer = new byte[bufferSize];

		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {

			fis = new FileInputStream(pcmPath);
			fos = new FileOutputStream(wavPath);

			long pcmSize = fis.getChannel().size();
			// The RIFF size counts everything after its own 8-byte field, which is 36 header bytes
			// plus the data; the byte rate is 44100 × 2 channels × 2 bytes = 176400.
			long wavSize = pcmSize + 36;
			long bitrate = 44100;
			int numSampleChannels = 2;
			long byterate = bitrate * numSampleChannels * 2;

			writeWavHeader(fos, pcmSize, wavSize, bitrate, numSampleChannels, byterate);

			int read;
			while ((read = fis.read(buffer)) != -1) {
				fos.write(buffer, 0, read);
			}

			fis.close();
			fos.close();
			return true;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(fis);
			closeQuietly(fos);
		}
		return false;
	}

	private void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the 44-byte PCM WAV header, writing each multi-byte field little-endian by taking 8
	 * bits at a time.
	 */
	private void writeWavHeader(FileOutputStream stream, long encodedAudioLength, long overallSize, long longSampleRate, int channels, long byteRate) 
			throws IOException {

		byte[] header = new byte[44];
		header[0] = 'R'; // RIFF
		header[1] = 'I';
		header[2] = 'F';
		header[3] = 'F';
		header[4] = (byte) (overallSize & 0xff);
		header[5] = (byte) ((overallSize >> 8) & 0xff); 
		header[6] = (byte) ((overallSize >> 16) & 0xff);  
		header[7] = (byte) ((overallSize >> 24) & 0xff);
		header[8] = 'W';
		header[9] = 'A';
		header[10] = 'V';
		header[11] = 'E';
		header[12] = 'f';
		header[13] = 'm';
		header[14] = 't';
		header[15] = ' '; // fmt chunk
		header[16] = 16;  
		header[17] = 0;
		header[18] = 0;
		header[19] = 0; // Size of the fmt chunk
		header[20] = 1; 
		header[21] = 0; // Linear quantisation
		header[22] = (byte) channels;
		header[23] = 0;
		header[24] = (byte) (longSampleRate & 0xff);
		header[25] = (byte) ((longSampleRate >> 8) & 0xff);  
		header[26] = (byte) ((longSampleRate >> 16) & 0xff);
		header[27] = (byte) ((longSampleRate >> 24) & 0xff); // sample rate 
		header[28] = (byte) (byteRate & 0xff);
		header[29] = (byte) ((byteRate >> 8) & 0xff);
		header[30] = (byte) ((byteRate >> 16) & 0xff);
		header[31] = (byte) ((byteRate >> 24) & 0xff);  // byte rate
		// Block align is the bytes per frame at 16 bits: 2 for mono, 4 for stereo.
		if(channels == 1)
			header[32] = (byte) (2);
		else
			header[32]= (byte) (2 * channels);  // block align
		header[33] = 0;
		header[34] = 16;  // bits per sample
		header[35] = 0;
		header[36] = 'd'; // data chunk
		header[37] = 'a';
		header[38] = 't';
		header[39] = 'a';
		header[40] = (byte) (encodedAudioLength & 0xff);
		header[41] = (byte) ((encodedAudioLength >> 8) & 0xff); // Size of the data chunk 
		header[42] = (byte) ((encodedAudioLength >> 16) & 0xff);
		header[43] = (byte) ((encodedAudioLength >> 24) & 0xff);

		stream.write(header, 0, 44);
	}
}
