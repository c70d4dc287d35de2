/*
 * Loads the native telleto-str library once, when the class is initialised, and exposes three
 * static native routines that take byte arrays, ints or strings as input.
 */
package com.welderex.lib.dcalc;

import com.welderex.log.api.WelderexLogApi;

/**
 * Thin wrapper over native routines in the telleto-str library.
 */
public class Dcalc {
    private static final String TAG=Dcalc.class.getSimpleName();
    static {
        // A load failure is only logged, so the class still initialises, but later calls to the
        // native methods then throw UnsatisfiedLinkError.
        try{
            System.loadLibrary("telleto-str");
        }catch(java.lang.Error e){
            WelderexLogApi.exception(TAG,e);
        }
    }
    public static native byte[] dcalc1(byte[] inputKey, int lang, String versionString, int boxLength, int recordSize, int spreadType, int letterType, int intX);
    public static native byte[] dcalc2(byte[] inputBit, int calctype, String versionString, int[] challengeBit, int boxLength);

    public static native String dcalc3(String rn, String langsetting, String homie, String inputBuffer, String inSeqChanCode);

}
