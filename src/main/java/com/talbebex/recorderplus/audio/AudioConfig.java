/*
 * Keeps the app's audio parameters as public static fields, so any code can read or overwrite them
 * without an instance, and maps an Android PCM encoding constant to its size in bytes per sample.
 */
package com.talbebex.recorderplus.audio;

import android.media.AudioFormat;

public class AudioConfig {
    public static int sampleRate = 44100;
    public static int recordSampleRate = 12000;
    public static int exportSampleRate = 12000;
    public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    public static int bytesPerSample = 4;
    public static int bitDepth = 16;
    public static int exportChannelCount = 1;
    public static int frameSize= 1152;

    /**
     * 16-bit PCM takes 2 bytes a sample and 8-bit PCM 1; any other format gives 0.
     */
    public static int getBytesPerSample(int audioFormat) {
        switch (audioFormat) {
            case AudioFormat.ENCODING_PCM_16BIT:
                return 2;
            case AudioFormat.ENCODING_PCM_8BIT:
                return 1;
            default:
                return 0;
        }
    }
}
