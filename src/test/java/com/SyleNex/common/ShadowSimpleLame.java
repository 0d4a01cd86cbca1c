package com.SyleNex.common;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native MP3 encoder (libmp3lame, a device library that this host cannot load)
 * behind SimpleLame, registered in robolectric.properties. MP3AudioRecorder is instrumented there
 * too, so its System.loadLibrary("mp3lame") is a no-op as for the platform's own classes. There
 * is no encoding: encode writes the left channel's samples as they are (16-bit little-endian
 * PCM), so a take keeps its sound; flush has nothing left to write.
 */
@Implements(SimpleLame.class)
public class ShadowSimpleLame {

    @Implementation
    protected static void init(int inSampleRate, int outChannels, int outSampleRate, int outBitrate, int quality) {
    }

    @Implementation
    protected static int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf) {
        for (int i = 0; i < samples; i++) {
            mp3buf[2 * i] = (byte) bufferLeft[i];
            mp3buf[2 * i + 1] = (byte) (bufferLeft[i] >> 8);
        }
        return samples * 2;
    }

    @Implementation
    protected static int flush(byte[] mp3buf) {
        return 0;
    }

    @Implementation
    protected static void close() {
    }
}
