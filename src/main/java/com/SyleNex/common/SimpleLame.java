/*
 * Declares static native entry points. init is given sample rates, channels, bitrate and quality,
 * while encode and flush write into a byte buffer the caller supplies and return an int.
 */
package com.SyleNex.common;

public class SimpleLame {
	
	/**
	 * Forwards to the native overload with a fixed quality of 7.
	 */
	public static void init(int inSampleRate, int outChannels, int outSampleRate, int outBitrate) {
		init(inSampleRate, outChannels, outSampleRate, outBitrate, 7);
	}

    public native static void init(int inSampleRate, int outChannels, int outSampleRate, int outBitrate, int quality);

    public native static int encode(short[] buffer_l, short[] buffer_r, int samples, byte[] mp3buf);

    public native static int flush(byte[] mp3buf);

    public native static void close();

}
