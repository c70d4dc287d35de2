/*
 * Stand-in for the native codec behind the app's two Dcalc bindings (libtelleto-str and libdcalc),
 * which can't be had. This is a reversible codec of its own, not the maker's format, and it
 * decodes nothing of theirs.
 *
 * An encoded block is:
 *   "DCS1"            4 bytes, marks a block of this codec
 *   flag              int32, big-endian: the zip flag dcalc1 was given
 *   n                 uint32, big-endian: the length of the data
 *   data              n bytes, XORed with a keystream drawn from the key string
 *   check             uint32, big-endian: FNV-1a of the key and the plain data
 * A block made with another key, or cut or changed, fails the check and is not decoded.
 */
#ifndef DCALC_STANDIN_CODEC_H
#define DCALC_STANDIN_CODEC_H

#include <jni.h>

/* dcalc1: data[0..len) (the whole array if len is out of range) encoded under key. */
jbyteArray codec_encode(JNIEnv *env, jbyteArray data, jint len, jstring key, jint flag);

/* dcalc2: the data of a block made by codec_encode under the same key, or NULL if it is not
 * one; the block's zip flag goes into flag_out[0]. */
jbyteArray codec_decode(JNIEnv *env, jbyteArray block, jint len, jstring key, jintArray flag_out);

/* dcalc3: 16 hex digits of a 64-bit FNV-1a digest of the five strings, each told apart from the
 * next and a null from an empty one. */
jstring codec_digest(JNIEnv *env, jstring a, jstring b, jstring c, jstring d, jstring e);

#endif
