/*
 * Stand-in for libtelleto-str, the native library behind com.welderex.lib.dcalc.Dcalc, which
 * can't be had: its three natives on the stand-in codec (codec.h). dcalc1's fourth argument is
 * the zip flag that dcalc2 reports; the other ints are taken and not used.
 */
#include "codec.h"

JNIEXPORT jbyteArray JNICALL Java_com_welderex_lib_dcalc_Dcalc_dcalc1(JNIEnv *env, jclass cls,
        jbyteArray inputKey, jint lang, jstring versionString, jint boxLength, jint recordSize,
        jint spreadType, jint letterType, jint intX) {
    return codec_encode(env, inputKey, lang, versionString, boxLength);
}

JNIEXPORT jbyteArray JNICALL Java_com_welderex_lib_dcalc_Dcalc_dcalc2(JNIEnv *env, jclass cls,
        jbyteArray inputBit, jint calctype, jstring versionString, jintArray challengeBit,
        jint boxLength) {
    return codec_decode(env, inputBit, calctype, versionString, challengeBit);
}

JNIEXPORT jstring JNICALL Java_com_welderex_lib_dcalc_Dcalc_dcalc3(JNIEnv *env, jclass cls,
        jstring rn, jstring langsetting, jstring homie, jstring inputBuffer, jstring inSeqChanCode) {
    return codec_digest(env, rn, langsetting, homie, inputBuffer, inSeqChanCode);
}
