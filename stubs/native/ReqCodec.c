/*
 * Stand-in for libReqCodec, the native request codec of the OCR SDK (com.obbelix.sdk.RequestCodec),
 * which is not in the tree. Its own encoding, decoded by stubs/hosts/stubs/OcrServer.java:
 *
 *   byte 0      'R'
 *   byte 1      1 (version)
 *   bytes 2..5  message length n, big endian
 *   n bytes     message[i] ^ token[i % token length] ^ (i & 0xFF)
 *   last byte   sum of the message bytes, modulo 256
 *
 * encode_message returns the encoded length, or -1 (empty token, bad range, output too small).
 */
#include <jni.h>

#define HEADER_LEN 6
#define TRAILER_LEN 1

JNIEXPORT jint JNICALL Java_com_obbelix_sdk_RequestCodec_max_1encoded_1len(JNIEnv *env, jclass cls, jint origLen)
{
    (void) env;
    (void) cls;
    if (origLen < 0) {
        return -1;
    }
    return origLen + HEADER_LEN + TRAILER_LEN;
}

JNIEXPORT jint JNICALL Java_com_obbelix_sdk_RequestCodec_encode_1message(JNIEnv *env, jclass cls,
        jbyteArray token, jbyteArray data, jint offset, jint len, jbyteArray out)
{
    (void) cls;
    if (token == NULL || data == NULL || out == NULL || offset < 0 || len < 0) {
        return -1;
    }
    jsize tokenLen = (*env)->GetArrayLength(env, token);
    jsize dataLen = (*env)->GetArrayLength(env, data);
    jsize outLen = (*env)->GetArrayLength(env, out);
    if (tokenLen <= 0 || offset > dataLen - len || outLen < len + HEADER_LEN + TRAILER_LEN) {
        return -1;
    }
    jbyte *t = (*env)->GetByteArrayElements(env, token, NULL);
    jbyte *d = (*env)->GetByteArrayElements(env, data, NULL);
    jbyte *o = (*env)->GetByteArrayElements(env, out, NULL);
    if (t == NULL || d == NULL || o == NULL) {
        if (t != NULL) (*env)->ReleaseByteArrayElements(env, token, t, JNI_ABORT);
        if (d != NULL) (*env)->ReleaseByteArrayElements(env, data, d, JNI_ABORT);
        if (o != NULL) (*env)->ReleaseByteArrayElements(env, out, o, JNI_ABORT);
        return -1;
    }
    unsigned int sum = 0;
    o[0] = 'R';
    o[1] = 1;
    o[2] = (jbyte) ((len >> 24) & 0xFF);
    o[3] = (jbyte) ((len >> 16) & 0xFF);
    o[4] = (jbyte) ((len >> 8) & 0xFF);
    o[5] = (jbyte) (len & 0xFF);
    for (jint i = 0; i < len; i++) {
        unsigned char c = (unsigned char) d[offset + i];
        sum += c;
        o[HEADER_LEN + i] = (jbyte) (c ^ (unsigned char) t[i % tokenLen] ^ (i & 0xFF));
    }
    o[HEADER_LEN + len] = (jbyte) (sum & 0xFF);
    (*env)->ReleaseByteArrayElements(env, token, t, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, data, d, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, out, o, 0);
    return len + HEADER_LEN + TRAILER_LEN;
}
