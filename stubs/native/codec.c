/* Stand-in native codec shared by libtelleto-str and libdcalc: see codec.h for the format. */
#include "codec.h"

#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAGIC "DCS1"
#define HEADER 12
#define TRAILER 4

static const uint32_t FNV32_OFFSET = 2166136261u;
static const uint32_t FNV32_PRIME = 16777619u;

static uint32_t fnv32(uint32_t h, const unsigned char *p, size_t n) {
    for (size_t i = 0; i < n; i++) {
        h ^= p[i];
        h *= FNV32_PRIME;
    }
    return h;
}

static void put32(unsigned char *p, uint32_t v) {
    p[0] = (unsigned char) (v >> 24);
    p[1] = (unsigned char) (v >> 16);
    p[2] = (unsigned char) (v >> 8);
    p[3] = (unsigned char) v;
}

static uint32_t get32(const unsigned char *p) {
    return ((uint32_t) p[0] << 24) | ((uint32_t) p[1] << 16) | ((uint32_t) p[2] << 8) | p[3];
}

/* The key's UTF-8 bytes hashed; a null key counts as empty. */
static uint32_t key_hash(JNIEnv *env, jstring key) {
    uint32_t h = FNV32_OFFSET;
    if (key != NULL) {
        const char *k = (*env)->GetStringUTFChars(env, key, NULL);
        if (k != NULL) {
            h = fnv32(h, (const unsigned char *) k, strlen(k));
            (*env)->ReleaseStringUTFChars(env, key, k);
        }
    }
    return h;
}

/* XORs p with an xorshift32 keystream seeded by the key's hash; applying it twice restores p. */
static void crypt(unsigned char *p, size_t n, uint32_t seed) {
    uint32_t s = seed ? seed : 0x9E3779B9u;
    for (size_t i = 0; i < n; i++) {
        s ^= s << 13;
        s ^= s >> 17;
        s ^= s << 5;
        p[i] ^= (unsigned char) (s >> 24);
    }
}

/* How many bytes of the array to take: len if it lies within the array, else all of it. */
static jsize span(JNIEnv *env, jbyteArray a, jint len) {
    jsize size = (*env)->GetArrayLength(env, a);
    return (len > 0 && len <= size) ? len : size;
}

static jbyteArray to_java(JNIEnv *env, const unsigned char *p, size_t n) {
    jbyteArray out = (*env)->NewByteArray(env, (jsize) n);
    if (out != NULL) {
        (*env)->SetByteArrayRegion(env, out, 0, (jsize) n, (const jbyte *) p);
    }
    return out;
}

jbyteArray codec_encode(JNIEnv *env, jbyteArray data, jint len, jstring key, jint flag) {
    if (data == NULL) {
        return NULL;
    }
    jsize n = span(env, data, len);
    size_t total = HEADER + (size_t) n + TRAILER;
    unsigned char *buf = malloc(total);
    if (buf == NULL) {
        return NULL;
    }
    unsigned char *body = buf + HEADER;
    (*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *) body);
    uint32_t seed = key_hash(env, key);
    memcpy(buf, MAGIC, 4);
    put32(buf + 4, (uint32_t) flag);
    put32(buf + 8, (uint32_t) n);
    put32(body + n, fnv32(seed, body, (size_t) n));
    crypt(body, (size_t) n, seed);
    jbyteArray out = to_java(env, buf, total);
    free(buf);
    return out;
}

jbyteArray codec_decode(JNIEnv *env, jbyteArray block, jint len, jstring key, jintArray flag_out) {
    if (block == NULL) {
        return NULL;
    }
    jsize size = span(env, block, len);
    if (size < HEADER + TRAILER) {
        return NULL;
    }
    unsigned char *buf = malloc((size_t) size);
    if (buf == NULL) {
        return NULL;
    }
    (*env)->GetByteArrayRegion(env, block, 0, size, (jbyte *) buf);
    jbyteArray out = NULL;
    uint32_t n = get32(buf + 8);
    if (memcmp(buf, MAGIC, 4) == 0 && n == (uint32_t) (size - HEADER - TRAILER)) {
        unsigned char *body = buf + HEADER;
        uint32_t seed = key_hash(env, key);
        crypt(body, n, seed);
        if (fnv32(seed, body, n) == get32(body + n)) {
            out = to_java(env, body, n);
            if (out != NULL && flag_out != NULL && (*env)->GetArrayLength(env, flag_out) > 0) {
                jint flag = (jint) get32(buf + 4);
                (*env)->SetIntArrayRegion(env, flag_out, 0, 1, &flag);
            }
        }
    }
    free(buf);
    return out;
}

static const uint64_t FNV64_OFFSET = 14695981039346656037ull;
static const uint64_t FNV64_PRIME = 1099511628211ull;

static uint64_t fnv64_byte(uint64_t h, unsigned char c) {
    return (h ^ c) * FNV64_PRIME;
}

/* Adds one string: a marker byte (0 for null, 1 for a string), its UTF-8 bytes, then 0x1F. */
static uint64_t fnv64_string(JNIEnv *env, uint64_t h, jstring s) {
    const char *p = s != NULL ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
    h = fnv64_byte(h, p != NULL ? 1 : 0);
    if (p != NULL) {
        for (const char *q = p; *q; q++) {
            h = fnv64_byte(h, (unsigned char) *q);
        }
        (*env)->ReleaseStringUTFChars(env, s, p);
    }
    return fnv64_byte(h, 0x1F);
}

jstring codec_digest(JNIEnv *env, jstring a, jstring b, jstring c, jstring d, jstring e) {
    uint64_t h = FNV64_OFFSET;
    h = fnv64_string(env, h, a);
    h = fnv64_string(env, h, b);
    h = fnv64_string(env, h, c);
    h = fnv64_string(env, h, d);
    h = fnv64_string(env, h, e);
    char hex[17];
    snprintf(hex, sizeof hex, "%016llx", (unsigned long long) h);
    return (*env)->NewStringUTF(env, hex);
}
