// Stand-in for the maker's binding to a native LAME MP3 encoder, which can't be had: there is no
// encoder, so encoding reports failure and writes no MP3 file.
package com.welderex.voice.tools;

public class LameTool {
    private static final int ERROR_NO_ENCODER = -1;

    /**
     * All arguments are ignored; the binding configures LAME with them.
     */
    public static void initMp3Encoder(int inChannels, int inSampleRate, int outBitrate, int mode, int quality) {
    }

    /** Returns 0 on success, as the binding does; without an encoder, never. */
    public static int encodeMp3File(String pcmPath, String mp3Path) {
        return ERROR_NO_ENCODER;
    }

    public static void destroyMp3Encoder() {
    }
}
