/*
 * Records mono 16-bit PCM from the microphone on a background thread and encodes it to MP3 through
 * native SimpleLame calls. If a WAV path is given, it also writes raw PCM to a temporary file,
 * which stop() then wraps in a WAV header. start() resets the counters and launches the thread,
 * which loops while isRecording is true and updates amplitude and byteCount as it goes. stop()
 * clears that flag and joins the thread before writing the header, so byteCount is final by then.
 * Progress and failures go to an optional Handler as MSG_ codes, and wavToMp3 converts an existing
 * WAV file on its own.
 */
package com.SyleNex.common.views;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;
import android.os.Handler;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.SimpleLame;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidParameterException;

public class MP3AudioRecorder {

	/**
	 * Codes sent as the what of empty messages to handler: 0 and 1 mark the start and end of a
	 * session, and 2 to 8 name the step that failed.
	 */
	public final static int MSG_REC_STARTED = 0,
			MSG_REC_STOPPED = 1,
			MSG_ERROR_GET_MIN_BUFFERSIZE = 2,
			MSG_ERROR_CREATE_FILE = 3,
			MSG_ERROR_REC_START = 4,
			MSG_ERROR_AUDIO_RECORD = 5,
			MSG_ERROR_AUDIO_ENCODE = 6,
			MSG_ERROR_WRITE_FILE = 7,
			MSG_ERROR_CLOSE_FILE = 8;

	public String mp3Path, wavPath;
	public int sampleRate;
	/**
	 * PCM bytes captured so far, two per sample, counted even when no WAV file is written; stop()
	 * uses it as the WAV data length.
	 */
	public int byteCount;
	/**
	 * Set by start() and cleared by stop() or by the record thread on its exit paths; the read
	 * loop polls it to know when to finish.
	 */
	public boolean isRecording = false;
	/**
	 * False from start() until the record thread finishes, on success or failure.
	 */
	public boolean isReady = true;
	/**
	 * Absolute value of the first sample of the latest buffer read, not a peak over the whole
	 * buffer.
	 */
	public int amplitude = 0;

	public Handler handler;

	private Thread recordThread;


	static {
		// Loads the native mp3lame library when the class is first initialised, before any
		// constructor or static method runs.
		System.loadLibrary("mp3lame");
	}

	/**
	 * Creates a recorder that saves MP3 only
	 * @param path file path to save audio
	 * @param sampleRate Sample rate of the input PCM signals
	 */
	public MP3AudioRecorder(String path, int sampleRate) {
		this(path, null, sampleRate);
	}

	/**
	 * Creates a recorder that saves MP3 and optionally WAV
	 * @param path the MP3 audio file path to save
	 * @param wavPath the wav audio file path to save, can be {@code null}, if so only MP3 will be processed
	 * @param sampleRate Sample rate of the input PCM signals
	 */
	public MP3AudioRecorder(String path, String wavPath, int sampleRate) {
		// Rejects a non-positive rate before any field is set, because the rate sizes every buffer
		// later: 16000 gives 160000 samples.
		if (sampleRate <= 0) {
			throw new InvalidParameterException("Invalid sample rate specified.");
		}
		mp3Path = path;
		this.wavPath = wavPath;
		this.sampleRate = sampleRate;
	}

	/**
	 * Whether recording is in progress
	 * @return true if is recording
	 */
	public boolean isRecording() {
		return isRecording;
	}

	/**
	 * Gets the amplitude estimated from the most recently read audio buffer
	 * @return 0 if nothing has been recorded since start
	 */
	public int getAmplitude() {
		return amplitude;
	}

	/**
	 * Set the notification handle, should be called before {@link MP3AudioRecorder#start()} method invoked
	 * message will be sent for events
	 * @param handle handle for notification, may be {@code null}
	 */
	public void setHandle(Handler handle) {
		handler = handle;
	}

	/**
	 * Start audio recording
	 */
	public void start() {
		// A second call while recording is ignored, so each instance runs at most one record
		// thread started here.
		if (isRecording)
			return;
		amplitude = 0;
		byteCount = 0;
		isRecording = true;
		isReady = false;
		recordThread = new Thread() {
			@Override
			public void run() {
				try {
					android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
					// Returns a size in bytes, or a negative error code if this rate and format
					// are unsupported, which is reported as MSG_ERROR_GET_MIN_BUFFERSIZE.
					int minBytes = AudioRecord.getMinBufferSize(sampleRate,
							AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
					if (minBytes < 0) {
						isRecording = false;
						isReady = true;
						if (handler != null) {
							handler.sendEmptyMessage(MSG_ERROR_GET_MIN_BUFFERSIZE);
						}
						return;
					}
					// The internal buffer is twice the minimum, which leaves headroom between
					// reads.
					AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
							sampleRate, AudioFormat.CHANNEL_IN_MONO,
							AudioFormat.ENCODING_PCM_16BIT, 2*minBytes);

					AutomaticGainControl autoGain = null;
					NoiseSuppressor noiseSuppressor = null;
					AcousticEchoCanceler acousticEchoCanceler = null;
					// Each effect may stay null, either below API 16 or when create yields none,
					// and releaseEffect ignores null.
					if (Build.VERSION.SDK_INT >= 16) {
						autoGain = AutomaticGainControl.create(audioRecord.getAudioSessionId());
							noiseSuppressor = NoiseSuppressor.create(audioRecord.getAudioSessionId());
						acousticEchoCanceler = AcousticEchoCanceler.create(audioRecord.getAudioSessionId());
					}

					// Holds five times two times the rate in samples, so 16000 Hz gives 160000
					// samples.
					int normalizeBufferSize = sampleRate * 2 * 1 * 5;
					final short[] buffer = new short[normalizeBufferSize];
					final short[] normalizeBufferFinal = new short[sampleRate * 2 * 1 * 5];
					// 7200 + (1.25) * 2 * bufferLen
					final byte[] mp3buf = new byte[(int) (7200 + (normalizeBufferSize * 2 * 1.25))];
					FileOutputStream os = null;
					FileOutputStream wavfs = null;
					try {
						os = new FileOutputStream(new File(mp3Path));
						if (wavPath != null) {
							// PCM goes to a .tmp file first, because the WAV header needs the
							// total length, which is known only in stop().
							wavfs = new FileOutputStream(new File(wavPath+".tmp"));
						}
					} catch (FileNotFoundException e) {
						// os is open here only if the WAV file was the one that failed; the device
						// and effects are released before the error is reported.
						closeQuietly(os);
						releaseEffect(autoGain);
						releaseEffect(noiseSuppressor);
						releaseEffect(acousticEchoCanceler);
						audioRecord.release();
						isRecording = false;
						isReady = true;
						if (handler != null) {
							handler.sendEmptyMessage(MSG_ERROR_CREATE_FILE);
						}
						return;
					}
					// Sets the encoder to mono with equal input and output rates; from here on,
					// the outer finally closes it on every path.
					SimpleLame.init(sampleRate, 1, sampleRate, 32);

					try {
						try {
							// This throws if the AudioRecord did not initialise. The early return
							// skips MSG_REC_STOPPED, but the outer finally still closes the
							// encoder, releases the effects and resets the flags.
							audioRecord.startRecording();
						} catch (IllegalStateException e) {
							closeQuietly(os);
							closeQuietly(wavfs);
							audioRecord.release();
							if (handler != null) {
								handler.sendEmptyMessage(MSG_ERROR_REC_START);
							}
							return;
						}
						try {
							if (handler != null) {
								handler.sendEmptyMessage(MSG_REC_STARTED);
							}

							// max is kept across reads, so it only grows, and the multiplier is
							// 32767 / max: a peak of 8192 gives about 4.0.
							short max = 0;
							double maxMultiplier = 1;
							while (isRecording) {
								// Reads up to minBytes samples and blocks. A negative result is an
								// error code, and zero just loops to poll isRecording again.
								int readSize = audioRecord.read(buffer, 0, minBytes);
								amplitude = buffer[0];
								amplitude = Math.abs(amplitude);
								if (readSize < 0) {
									if (handler != null) {
										handler.sendEmptyMessage(MSG_ERROR_AUDIO_RECORD);
									}
									break;
								} else if (readSize == 0) {
									;
								} else {
									for (int x = 0; x < normalizeBufferSize; x++) {
										if ((short) Math.abs(buffer[x]) > max) {
											max = (short) Math.abs(buffer[x]);
										}
									}
									if (max > 0) {
										maxMultiplier = 32767d / (double) max;
									}

									// When the buffer exceeds 16000 samples, the first 1600 are
									// scaled in a separate pass; both passes use the same
									// multiplier.
									int start = 0;
									if (normalizeBufferSize > 16000) {
										for (int i = 0; i < 1600; i++) {
											normalizeBufferFinal[i] = (short) (maxMultiplier * buffer[i]);
										}
										start = 1600;
									}
									for(int i=start;i<normalizeBufferSize;i++){
										normalizeBufferFinal[i] = (short) (maxMultiplier * buffer[i]);
									}
									// Encodes readSize samples of buffer as both channels. The
									// result is the number of MP3 bytes in mp3buf, where 0 means
									// no output yet and a negative value means failure.
									int encResult = SimpleLame.encode(buffer, buffer, readSize, mp3buf);
									if (encResult < 0) {
										if (handler != null) {
											handler.sendEmptyMessage(MSG_ERROR_AUDIO_ENCODE);
										}
										break;
									}
									if (encResult != 0) {
										try {
											os.write(mp3buf, 0, encResult);
										} catch (IOException e) {
											if (handler != null) {
												handler.sendEmptyMessage(MSG_ERROR_WRITE_FILE);
											}
											break;
										}
									}
									try {
										if (wavPath != null) {
											// shortsToBytes converts the whole buffer, but only
											// the readSize * 2 bytes actually read are written.
											wavfs.write(shortsToBytes(buffer), 0, readSize*2);
										}
									} catch (IOException e) {
										if (handler != null) {
											handler.sendEmptyMessage(MSG_ERROR_WRITE_FILE);
										}
									}
									byteCount += readSize * 2;
								}
							}

							// Flushes frames still held by the encoder; this also runs after the
							// loop broke on an error.
							int encResult = SimpleLame.flush(mp3buf);
							if (encResult < 0) {
								if (handler != null) {
									handler.sendEmptyMessage(MSG_ERROR_AUDIO_ENCODE);
								}
							}
							if (encResult != 0) {
								try {
									os.write(mp3buf, 0, encResult);
								} catch (IOException e) {
									if (handler != null) {
										handler.sendEmptyMessage(MSG_ERROR_WRITE_FILE);
									}
								}
							}
							try {
								os.close();
								if (wavPath != null) {
									wavfs.close();
								}
							} catch (IOException e) {
								if (handler != null) {
									handler.sendEmptyMessage(MSG_ERROR_CLOSE_FILE);
								}
							}
						} finally {
							// Stops and releases the device even if the loop threw.
							audioRecord.stop();
							audioRecord.release();
						}
					} finally {
						SimpleLame.close();
						releaseEffect(autoGain);
						releaseEffect(noiseSuppressor);
						releaseEffect(acousticEchoCanceler);
						isRecording = false;
						isReady = true;
					}
					if (handler != null) {
						handler.sendEmptyMessage(MSG_REC_STOPPED);
					}
				} catch (Exception e) {
					isRecording = false;
					isReady = true;
					if (handler != null) {
						handler.sendEmptyMessage(MSG_ERROR_AUDIO_RECORD);
					}
					if(CAUtility.isDebugModeOn){
						e.printStackTrace();
					}
				}
			}
		};
		recordThread.start();
	}

	/**
	 * Converts samples to little-endian bytes, low byte first, so 0x1234 becomes 0x34 then 0x12,
	 * and the output is twice the length.
	 */
	public final byte [] shortsToBytes(short[] data)
	{
		int shortArrayLen = data.length;
		byte[] bytes = new byte[shortArrayLen * 2];

		int i = 0;
		for (int j = 0; j < shortArrayLen; j++) {
			bytes[i++] = (byte) (data[j] & 0x00FF);
			bytes[i++] = (byte) ((data[j] & 0xFF00) >> 8);
		}

		return bytes;
	}

	/**
	 * stop the recording
	 */
	public void stop() {
		// Clearing the flag ends the read loop, and the join waits until byteCount and the .tmp
		// file are complete; joining is skipped on the record thread itself, where it would never
		// return.
		isRecording = false;
		Thread thread = recordThread;
		if (thread != null && thread != Thread.currentThread()) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				// Restores the interrupt flag; the WAV file is then built without waiting further.
				Thread.currentThread().interrupt();
			}
		}
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			if (wavPath != null) {
				in = new FileInputStream(new File(wavPath+".tmp"));
				out = new FileOutputStream(new File(wavPath));
				byte[] data = new byte[1024];
				System.out.println("audioRecorderLen "+byteCount);
				// The header takes byteCount and byteCount + 36, the RIFF size for a 44-byte
				// header, plus 16 * sampleRate / 8, which is 32000 bytes per second at 16000 Hz
				// mono 16-bit.
				WavAudioRecorder.writeWaveFileHeader(out, byteCount, byteCount + 36, sampleRate, 1, 16 * sampleRate / 8, (byte) 16);
				int len;
				while ((len = in.read(data)) > 0) {
					out.write(data, 0, len);
				}
				in.close();
				out.close();
				// The .tmp file is deleted only after the copy finished without an exception.
				new File(wavPath+".tmp").delete();
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (handler != null) {
				handler.sendEmptyMessage(MSG_ERROR_WRITE_FILE);
			}
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	/**
	 * Inverse of shortsToBytes: the low byte is masked so it is not sign-extended, while the
	 * shifted high byte keeps the sign, so 0x34, 0x12 gives 0x1234; an odd trailing byte is
	 * dropped.
	 */
	public static short[] toShorts(byte[] bytes) {
		short[] shorts = new short[bytes.length/2];
		for(int i=0;i<bytes.length/2;i++){
			shorts[i] = (short) ((short) (bytes[i*2] & 0xff) | ((short)bytes[i*2+1] << 8));
		}
		return shorts;
	}

	/**
	 * Used on cleanup paths, where a null stream or a close failure must not hide the error
	 * already being handled.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}

	private static void releaseEffect(AudioEffect effect) {
		if (effect != null) {
			effect.release();
		}
	}

	/**
	 * Skips a 44-byte header and encodes the file in 320000-byte chunks, which is 160000 samples.
	 * The encoder is fixed at 16000 Hz mono whatever the header says, and only read / 2 samples of
	 * each chunk are encoded, so stale bytes at the end of bytes are ignored.
	 */
	public static void wavToMp3(String wavPath,String mp3Path){
		byte[] bytes = new byte[320000];
		final byte[] mp3buf = new byte[(int) (7200 + (640000*1.25))];
		FileInputStream is = null;
		FileOutputStream fileOutputStream = null;
		try {
			is = new FileInputStream(new File(wavPath));
			fileOutputStream = new FileOutputStream(new File(mp3Path));
			// skip the 44-byte WAV header
			is.skip(44);
			SimpleLame.init(16000, 1, 16000, 32);
			int read;
			while((read = is.read(bytes))>0){
				short[] encodeData = toShorts(bytes);
				int encResult = SimpleLame.encode(encodeData, encodeData, read / 2, mp3buf);
				if(encResult !=0) {
					try {
						fileOutputStream.write(mp3buf, 0, encResult);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			int encResult = SimpleLame.flush(mp3buf);
			if(encResult !=0) {
				try {
					fileOutputStream.write(mp3buf, 0, encResult);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}


		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			SimpleLame.close();
			closeQuietly(is);
			closeQuietly(fileOutputStream);
		}
	}

}
