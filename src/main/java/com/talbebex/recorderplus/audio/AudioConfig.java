package com.talbebex.recorderplus.audio;

public class AudioConfig {
    public static int sampleRate = 44100;
    public static int bitrate = 12000;
    public static int maxBitrate = 12000;
    public static int channelCount = 2;
    public static int bytesPerSample = 4;
    public static int bitDepth = 16;
    public static int encodingMode = 1;
    public static int frameSize= 1152;

    /**
     * Maps 2 to 2 and 3 to 1; every other value, including 0 and negatives, gives 0.
     */
    public static int convertChannelMode(int mode) {
        switch (mode) {
            case 2:
                return 2;
            case 3:
                return 1;
            default:
                return 0;
        }
    }
}
