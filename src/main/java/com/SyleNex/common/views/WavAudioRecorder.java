/*
 * start launches a thread running record, which reads 16-bit mono PCM from the microphone into
 * path + ".tmp" and updates amplitude and byteCount for each buffer while isRecording is true.
 * stop clears the flag, waits for that thread, then copies the temporary data after a WAV header
 * into path and deletes the temporary file. isRecording and amplitude are volatile and are shared
 * between the caller's thread and the recording thread; byteCount is read only after join. Each
 * outcome is sent to the handler, when one is set, as an empty message.
 */
package com.SyleNex.common.views;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records the microphone as 16-bit mono PCM into a WAV file. Samples go to path + ".tmp" while
 * recording; stop() writes the file at path, header first. Events and errors go to the handler
 * under MP3AudioRecorder's message codes.
 */
public class WavAudioRecorder {
    public String path;
    public int sampleRate;
    public volatile boolean isRecording = false;
    public volatile int amplitude = 0;
    public int byteCount;
    public Handler handler;
    public Thread recordingThread;

    public WavAudioRecorder(String path, int sampleRate) {
        this.path = path;
        this.sampleRate = sampleRate;
    }

    public boolean isRecording() {
        return isRecording;
    }

    /** Peak level of the last buffer read, 0 to 32767. */
    public int getAmplitude() {
        return amplitude;
    }

    public void setHandle(Handler handle) {
        handler = handle;
    }

    public void start() {
        // A second start while recording is ignored, so only one recording thread writes the
        // temporary file.
        if (isRecording) {
            return;
        }
        isRecording = true;
        amplitude = 0;
        byteCount = 0;
        recordingThread = new Thread() {
            @Override
            public void run() {
                record();
            }
        };
        recordingThread.start();
    }

    public void record() {
        int minBytes = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // A size of 0 or less means the platform gave no buffer size for this rate and format; the
        // flag is cleared so a later start can try again.
        if (minBytes <= 0) {
            send(MP3AudioRecorder.MSG_ERROR_GET_MIN_BUFFERSIZE);
            isRecording = false;
            return;
        }
        FileOutputStream out;
        try {
            out = new FileOutputStream(new File(path + ".tmp"));
        } catch (IOException e) {
            send(MP3AudioRecorder.MSG_ERROR_CREATE_FILE);
            isRecording = false;
            return;
        }
        AudioRecord audioRecord = null;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, 2 * minBytes);
            audioRecord.startRecording();
            send(MP3AudioRecorder.MSG_REC_STARTED);
            byte[] buffer = new byte[minBytes];
            while (isRecording) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                if (read < 0) {
                    send(MP3AudioRecorder.MSG_ERROR_AUDIO_RECORD);
                    break;
                }
                int peak = 0;
                for (int i = 0; i + 1 < read; i += 2) {
                    // Samples are little-endian: the low byte is masked and the high byte shifted
                    // up. Bytes 0x10 and 0xFF give the short −240, a peak of 240. The i + 1 < read
                    // test skips a trailing odd byte.
                    peak = Math.max(peak, Math.abs((short) ((buffer[i] & 0xFF) | (buffer[i + 1] << 8))));
                }
                amplitude = peak;
                out.write(buffer, 0, read);
                byteCount += read;
            }
        } catch (IllegalStateException e) {
            send(MP3AudioRecorder.MSG_ERROR_REC_START);
        } catch (IOException e) {
            send(MP3AudioRecorder.MSG_ERROR_WRITE_FILE);
        } finally {
            // Runs on every exit path, so the recorder and the file are released after an error as
            // well as after a stop.
            if (audioRecord != null) {
                try {
                    audioRecord.stop();
                } catch (IllegalStateException ignored) {
                }
                audioRecord.release();
            }
            try {
                out.close();
            } catch (IOException e) {
                send(MP3AudioRecorder.MSG_ERROR_CLOSE_FILE);
            }
            isRecording = false;
        }
    }

    /**
     * Ends the recording and writes the WAV file.
     */
    public void stop() {
        isRecording = false;
        if (recordingThread == null) {
            return;
        }
        try {
            // Waiting for the thread means the temporary file is closed and byteCount is final
            // before the header is written.
            recordingThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        recordingThread = null;
        File tmp = new File(path + ".tmp");
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(tmp);
            out = new FileOutputStream(new File(path));
            // The RIFF size is the data size plus 36, which is the header's 44 bytes minus the 8
            // of "RIFF" and the size field. Mono 16-bit audio takes 2 bytes per sample, so 16000
            // Hz gives a byte rate of 32000.
            writeWaveFileHeader(out, byteCount, byteCount + 36, sampleRate, 1, 2 * sampleRate, (byte) 16);
            byte[] data = new byte[4096];
            int len;
            while ((len = in.read(data)) > 0) {
                out.write(data, 0, len);
            }
            in.close();
            out.close();
            send(MP3AudioRecorder.MSG_REC_STOPPED);
        } catch (IOException e) {
            send(MP3AudioRecorder.MSG_ERROR_WRITE_FILE);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            // The temporary file is deleted whether or not the copy succeeded.
            tmp.delete();
        }
    }

    public void send(int message) {
        if (handler != null) {
            handler.sendEmptyMessage(message);
        }
    }

    /**
     * Writes the 44-byte header of a PCM WAV file: RIFF size totalDataLen, data size
     * totalAudioLen, all little-endian.
     */
    public static void writeWaveFileHeader(FileOutputStream out, long totalAudioLen, long totalDataLen,
                                           long sampleRate, int channels, long byteRate, byte bitsPerSample)
            throws IOException {
        byte[] header = new byte[44];
        writeAscii(header, 0, "RIFF");
        writeInt(header, 4, totalDataLen);
        writeAscii(header, 8, "WAVE");
        writeAscii(header, 12, "fmt ");
        writeInt(header, 16, 16);
        // Format code 1 is PCM. This field and the channel count are 2-byte fields whose high
        // bytes stay 0 from the new array.
        header[20] = 1;
        header[22] = (byte) channels;
        writeInt(header, 24, sampleRate);
        writeInt(header, 28, byteRate);
        header[32] = (byte) (channels * bitsPerSample / 8);
        header[34] = bitsPerSample;
        writeAscii(header, 36, "data");
        writeInt(header, 40, totalAudioLen);
        out.write(header, 0, 44);
    }

    public static void writeAscii(byte[] header, int at, String text) {
        for (int i = 0; i < text.length(); i++) {
            header[at + i] = (byte) text.charAt(i);
        }
    }

    public static void writeInt(byte[] header, int at, long value) {
        for (int i = 0; i < 4; i++) {
            // Lowest byte first: 1036 is written as 0x0C, 0x04, 0, 0.
            header[at + i] = (byte) ((value >> (8 * i)) & 0xFF);
        }
    }
}
