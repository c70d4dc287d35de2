/*
 * Stand-in for libdcalc, the native library behind cn.telleto.android.dcalc.Dcalc, which can't
 * be had: its three natives on the stand-in codec (codec.h). dcalc1's tmode is the zip flag that
 * dcalc2 reports in tmode[0]; the other ints are taken and not used.
 */
#include "codec.h"

JNIEXPORT jbyteArray JNICALL Java_cn_telleto_android_dcalc_Dcalc_dcalc1(JNIEnv *env, jclass cls,
        jbyteArray body, jint key1, jstring key2, jint tmode, jint flag, jint fg, jint pl, jint len) {
    return codec_encode(env, body, key1, key2, tmode);
}

JNIEXPORT jbyteArray JNICALL Java_cn_telleto_android_dcalc_Dcalc_dcalc2(JNIEnv *env, jclass cls,
        jbyteArray body, jint key1, jstring key2, jintArray tmode, jint len) {
    return codec_decode(env, body, key1, key2, tmode);
}

JNIEXPORT jstring JNICALL Java_cn_telleto_android_dcalc_Dcalc_dcalc3(JNIEnv *env, jclass cls,
        jstring model1, jstring model_no, jstring klient_id, jstring repair_cnt, jstring tel_no) {
    return codec_digest(env, model1, model_no, klient_id, repair_cnt, tel_no);
}
