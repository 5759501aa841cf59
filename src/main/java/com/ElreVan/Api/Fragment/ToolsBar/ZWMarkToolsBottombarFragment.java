/*
 * Push-to-talk voice recording bar for marking. enableRecordTouch turns the title text into a
 * record button: pressing it calls startRecording, which opens the microphone at 44100 Hz, stereo,
 * 16-bit and starts a RecordingTask thread. Releasing it calls stopRecording, which clears the
 * volatile recording flag so that thread's read loop ends. The thread then wraps the raw PCM file
 * in a WAV header at the temp path. If the take lasted at least one second and conversion
 * succeeded, it posts to the UI thread a premium check that tells the engine the recording
 * finished. The audioRecord field is non-null from start until the thread releases it, so presses
 * in that window are ignored. The OK and Cancel buttons finish or cancel the engine command and
 * return the toolbar to selection 0.
 */
package com.ElreVan.Api.Fragment.ToolsBar;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ElreVan.Api.Activity.ZWDwgViewerActivity;
import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.R;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_User;

import app.error.ToastHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ZWMarkToolsBottombarFragment extends ZWToolsbarFragment {
	public static final int containerId = R.id.markToolsBottombarContainer;
	private TextView titleView;
	
	private int bufferSize = 0;
	
	private AudioRecord audioRecord;
	/**
	 * Reset in startRecording and increased by the recording thread, which also reads it after
	 * writeRawAudio returns to decide whether the take is too short.
	 */
	private double recordedSeconds = 0;
	/**
	 * Written on the UI thread by stopRecording and polled on the recording thread in
	 * writeRawAudio; volatile makes the loop see the cleared value.
	 */
	private volatile boolean recording = false;
	
	/**
	 * Both paths are read once when the fragment is built, so each recording overwrites the same
	 * raw file and each conversion overwrites the same WAV file.
	 */
	private String rawAudioPath = ElreVan_Api_FileManager.getRawAudioFilePath();
	private String tempAudioPath = ElreVan_Api_FileManager.getTempAudioFilePath();
	
	public ZWMarkToolsBottombarFragment() {
		// This is the minimum buffer for the exact format used in startRecording. It also sets
		// the read chunk size, so the format here and there must stay identical.
		bufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View views = inflater.inflate(R.layout.common_bottombar, container, false);
		
		titleView = (TextView) views.findViewById(R.id.common_bottombar_title);
		
		views.findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing needs the premium check to pass; if it does not, the command stays
				// open and the bar stays on this tool.
				ElreVan_Api_User.shareInstance().checkPremiumFeatureAndRun(getActivity(), "MarkTools_SmartVoice_Done", new Runnable() {
					@Override
					public void run() {
						ZWDwgViewerActivity dwgActivity = (ZWDwgViewerActivity) ZWDwgViewerActivity.activityHolder.getActivity();
						ZWDwgJni.done();
						
				    	// The fragment is found through the activity by its tag, and the listener
				    	// of that instance moves the toolbar back to bar 0.
				    	ZWToolsbarFragment bottombarFragment = (ZWMarkToolsBottombarFragment) dwgActivity.getFragmentManager().findFragmentByTag("MarkToolsBottombar");
				    	if (bottombarFragment != null)
				    		bottombarFragment.toolsbarListener.selectBar(0);
					}
				});
			}
		});
		
		views.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel runs without any premium check and always returns to bar 0.
				ZWDwgJni.cancel();
				toolsbarListener.selectBar(0);
			}
		});
		
		titleView.setText(R.string.SmartVoice);
		
		return views;
	}
	
	/*****************************
	 * Convert wav
	 *****************************/
	
    private void writeWavHeader(FileOutputStream os, long totalAudioLen, long totalDataLen, long longSampleRate, int channels, long byteRate) throws IOException {
        // Multi-byte fields are written little-endian, one byte at a time: a data length of 176400
        // (0x2B110) becomes 0x10, 0xB1, 0x02, 0x00.
        byte[] wavHeader = new byte[44];
        wavHeader[0] = 'R'; // RIFF/WAVE header
        wavHeader[1] = 'I';
        wavHeader[2] = 'F';
        wavHeader[3] = 'F';
        // The RIFF size counts everything after these 8 bytes: the 36 remaining header bytes plus
        // the audio bytes, as the caller computes.
        wavHeader[4] = (byte) (totalDataLen & 0xff);
        wavHeader[5] = (byte) ((totalDataLen >> 8) & 0xff);
        wavHeader[6] = (byte) ((totalDataLen >> 16) & 0xff);
        wavHeader[7] = (byte) ((totalDataLen >> 24) & 0xff);
        wavHeader[8] = 'W';
        wavHeader[9] = 'A';
        wavHeader[10] = 'V';
        wavHeader[11] = 'E';
        wavHeader[12] = 'f'; // 'fmt ' chunk
        wavHeader[13] = 'm';
        wavHeader[14] = 't';
        wavHeader[15] = ' ';
        wavHeader[16] = 16; // 4 bytes: size of 'fmt ' chunk
        wavHeader[17] = 0;
        wavHeader[18] = 0;
        wavHeader[19] = 0;
        wavHeader[20] = 1; // format = 1
        wavHeader[21] = 0;
        wavHeader[22] = (byte) channels;
        wavHeader[23] = 0;
        wavHeader[24] = (byte) (longSampleRate & 0xff);
        wavHeader[25] = (byte) ((longSampleRate >> 8) & 0xff);
        wavHeader[26] = (byte) ((longSampleRate >> 16) & 0xff);
        wavHeader[27] = (byte) ((longSampleRate >> 24) & 0xff);
        wavHeader[28] = (byte) (byteRate & 0xff);
        wavHeader[29] = (byte) ((byteRate >> 8) & 0xff);
        wavHeader[30] = (byte) ((byteRate >> 16) & 0xff);
        wavHeader[31] = (byte) ((byteRate >> 24) & 0xff);
        // Bytes per sample frame, 2 channels times 16 bits divided by 8, giving 4 for the format
        // recorded here.
        wavHeader[32] = (byte) (2 * 16 / 8);  // block align
        wavHeader[33] = 0;
        wavHeader[34] = 16;  // bits per sample
        wavHeader[35] = 0;
        wavHeader[36] = 'd';
        wavHeader[37] = 'a';
        wavHeader[38] = 't';
        wavHeader[39] = 'a';
        wavHeader[40] = (byte) (totalAudioLen & 0xff);
        wavHeader[41] = (byte) ((totalAudioLen >> 8) & 0xff);
        wavHeader[42] = (byte) ((totalAudioLen >> 16) & 0xff);
        wavHeader[43] = (byte) ((totalAudioLen >> 24) & 0xff);
        // The header goes out first, so the PCM copy that follows starts at byte 44.
        os.write(wavHeader, 0, 44);
    }

    /**
     * Copies a raw PCM file behind a WAV header. Errors are printed, and the answer tells the
     * caller whether the WAV was written.
     */
    private boolean convertToWav(String pcmPath, String wavPath) {
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        long totalAudioLen = 0;
        // Placeholders only; both lengths are replaced once the PCM file is open.
        long totalDataLen = totalAudioLen + 36;
        long sampleRate1 = 44100L;
        long sampleRate;
        long byteRate;
        int channels = 2;

        byte[] data = new byte[bufferSize];
        try {
            inputStream = new FileInputStream(pcmPath);
            outputStream = new FileOutputStream(wavPath);

            // The data chunk size is the whole PCM file length, read before copying starts.
            totalAudioLen = inputStream.getChannel().size();
            totalDataLen = totalAudioLen + 36;

            sampleRate = sampleRate1;
            // For 44100 Hz, 16 bits and 2 channels: 44100 * 16 * 2 / 8 = 176400 bytes per second.
            byteRate = sampleRate * 16 * channels / 8;
            writeWavHeader(outputStream, totalAudioLen, totalDataLen, sampleRate, channels, byteRate);
            int readSize;
            while ((readSize = inputStream.read(data)) != -1) {
                outputStream.write(data, 0, readSize);
            }
            // The finally block still closes both streams before true reaches the caller.
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
                if (outputStream != null)
                    outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only after an exception was caught, so the caller treats the WAV as not written.
        return false;
    }
	
	/*****************************
	 * Recording
	 *****************************/
	
	private void postDelayedOnUi(final Runnable task, final long delayMillis) {
		// The Handler is created inside a runnable already posted to the UI thread, so it binds to
		// that thread's looper; the recording thread has no looper to give it.
		ZWDwgViewerActivity.activityHolder.post(new Runnable() {
			public void run() {
				(new Handler()).postDelayed(task, delayMillis);
			}
		});
	}
	
	/**
	 * Runs on its own thread and blocks in writeRawAudio until stopRecording clears the flag.
	 * Until this task nulls audioRecord at the end, startRecording ignores new presses.
	 */
	class RecordingTask implements Runnable {
		@Override
		public void run() {		
			//Save data
			writeRawAudio();
			
			// Recordings under one second are dropped without conversion; only a message is shown.
			// Without a WAV the engine is not told that a recording finished either.
			final boolean tooShort = recordedSeconds < 1.0;
			// The short-circuit skips conversion entirely when the take is too short; a failed
			// conversion takes the same branch.
			if (tooShort || !convertToWav(rawAudioPath, tempAudioPath)) {
				ZWDwgViewerActivity.activityHolder.post(new Runnable() {
					@Override
					public void run() {
						ZWDwgViewerActivity dwgActivity = (ZWDwgViewerActivity) ZWDwgViewerActivity.activityHolder.getActivity();
						// A failed conversion only clears the status message, while a too-short
						// take also shows a toast.
						if (dwgActivity != null)
							dwgActivity.hideStatusMessage();
						
						//Audio recording too short
						if (tooShort)
							ToastHelper.showMessageById(R.string.RecordTooShort);
					}
				});
			} else {
				ZWDwgViewerActivity.activityHolder.post(new Runnable() {
					@Override
					public void run() {
						// The premium check has to run on the UI thread, so it is posted; when it
						// passes, the engine is told the recording finished and the bar returns to
						// 0.
						ElreVan_Api_User.shareInstance().checkPremiumFeatureAndRun(getActivity(), "MarkTools_SmartVoice_Done", new Runnable() {
							@Override
							public void run() {
								ZWDwgJni.finishRecordAudio();
								toolsbarListener.selectBar(0);
							}
						});
					}
				});
				
				//Show "Record completed"
				postDelayedOnUi(new Runnable() {
					@Override
					public void run() {
						// Each delayed step fetches the activity again and does nothing if it is
						// gone: the message appears after 200 ms and is hidden 5000 ms later.
						final ZWDwgViewerActivity dwgActivity = (ZWDwgViewerActivity) ZWDwgViewerActivity.activityHolder.getActivity();
						if (dwgActivity == null)
							return;
						
						dwgActivity.showStatusMessage(R.string.RecordingCompleted);
						
						postDelayedOnUi(new Runnable() {
							public void run() {
								final ZWDwgViewerActivity dwgActivity2 = (ZWDwgViewerActivity) ZWDwgViewerActivity.activityHolder.getActivity();
								if (dwgActivity2 != null)
									dwgActivity2.hideStatusMessage();
							}
						}, 5000);
						
					}
				}, 200);
			}
			
			// This runs on the recording thread after both branches have only posted their UI
			// work. Clearing the field is what lets the next press start a new recording.
			audioRecord.release();
			audioRecord = null;
		}
	}
	
    private void startRecording() {
    	if (audioRecord != null)
    		return;
    	
    	//Set status "Recording"
    	recordedSeconds = 0;
    	// The engine's time display starts at zero before the first chunk is read.
    	ZWDwgJni.refreshRecordingTime(0.0);
       	ZWDwgViewerActivity.activityHolder.post(new Runnable() {
			public void run() {
				((ZWDwgViewerActivity)ZWDwgViewerActivity.activityHolder.getActivity()).showStatusMessage(R.string.Recording);
			}
    	});
		// Rate, channels and encoding must match the buffer size from the constructor and the
		// constants written into the WAV header.
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		
        audioRecord.startRecording();
        // The flag is set before the thread starts, so writeRawAudio's loop is entered.
        recording = true;
        
        new Thread(new RecordingTask()).start();
    }

    private void stopRecording() {
    	// A release during the previous recording's conversion has no recording to stop.
    	if (!recording)
    		return;
    	// Capture stops before the flag is cleared, so a read that is blocked returns and the loop
    	// can see the flag.
    	audioRecord.stop();
    	recording = false;
    }
    
    private void writeRawAudio() {
        FileOutputStream fos = null;

        try {
        	File file = new File(rawAudioPath);
        	if (file.exists()) {
                file.delete();
            }
        	// If opening fails, fos stays null and the loop reads and drops the audio.
        	// recordedSeconds then stays 0, so the take is reported as too short.
        	fos = new FileOutputStream(file);
		} catch (Exception e) {
			e.printStackTrace();
		}

        byte[] data = new byte[bufferSize];
        
        int read;
        while (recording) {
        	read = audioRecord.read(data, 0, bufferSize);
        	// Reads of zero bytes or negative error codes are skipped without counting time.
        	if (read > 0 && fos != null) {
                try {
                	fos.write(data, 0, read);
                	
                	//Refresh recorded time
                	//16 bit, stereo, 44100 Hz
                	recordedSeconds += (double)read / (44100.0 * 2.0 * 2.0);
                	ZWDwgJni.refreshRecordingTime(recordedSeconds);
                } catch (IOException e) {
                    e.printStackTrace();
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
	
	public void enableRecordTouch() {
		//Set status "Press to record"
		titleView.setText(R.string.PressToRecord);
		
    	// Touches on the title start and stop recording instead of clicks.
    	titleView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
		        if (event.getAction() == MotionEvent.ACTION_DOWN ) {
		        	//Set status "Recording"
		        	titleView.setText(R.string.ReleaseToStop);
		        	
					startRecording();
		        } else if (event.getAction() == MotionEvent.ACTION_UP ) {
		        	//Set status "Ready"
		        	titleView.setText(R.string.PressToRecord);
		        	
		        	stopRecording();
		        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
		        	//Set status "Ready"
		        	titleView.setText(R.string.PressToRecord);
		        	
		        	stopRecording();
		        }
		        
		        // Consuming ACTION_DOWN is what makes the view receive the matching ACTION_UP or
		        // ACTION_CANCEL.
		        return true;
			}
		});
	}
	
	public void disableRecordTouch() {
		//Set status "Init"
		titleView.setText(R.string.SmartVoice);
		
    	// Only new presses are blocked; a recording already running is not stopped here.
    	titleView.setOnTouchListener(null);
	}
	
}
