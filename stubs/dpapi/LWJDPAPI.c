/*
 * Stand-in for the Windows DPAPI native library (LWJDPAPI.dll), for machines without Windows.
 * This is NOT Windows' Data Protection API: it implements the four native methods of
 * net.sourceforge.eldavex.DPAPI with a small keyed transform, so that their callers run here.
 *
 * Protected bytes: [scope][4-byte check value][data XOR keystream]. The key mixes the scope
 * (this machine's host id, or the current user's uid) with the entropy; the check value is a
 * keyed hash of the data, so another entropy, another scope or damaged bytes are refused with
 * net.sourceforge.eldavex.DPAPIException.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define HEADER 5

static void fail(JNIEnv *env, const char *message) {
    jclass c = (*env)->FindClass(env, "net/sourceforge/eldavex/DPAPIException");
    if (c != NULL) {
        (*env)->ThrowNew(env, c, message);
    }
}

static uint32_t fnv(uint32_t h, const unsigned char *p, size_t n) {
    while (n-- > 0) {
        h ^= *p++;
        h *= 16777619u;
    }
    return h;
}

/* The key: the scope and its identity, then the entropy (null means none). */
static uint32_t scope_key(JNIEnv *env, jbyteArray secret, unsigned char forMachine) {
    long id = forMachine ? gethostid() : (long) getuid();
    uint32_t h = fnv(2166136261u, &forMachine, 1);
    h = fnv(h, (const unsigned char *) &id, sizeof id);
    if (secret != NULL) {
        jsize n = (*env)->GetArrayLength(env, secret);
        jbyte *s = (*env)->GetByteArrayElements(env, secret, NULL);
        h = fnv(h, (const unsigned char *) s, (size_t) n);
        (*env)->ReleaseByteArrayElements(env, secret, s, JNI_ABORT);
    }
    return h;
}

/* XORs the data with a xorshift keystream seeded by the key; applying it twice restores it. */
static void transform(uint32_t key, unsigned char *data, size_t n) {
    uint32_t x = key | 1;
    for (size_t i = 0; i < n; i++) {
        x ^= x << 13;
        x ^= x >> 17;
        x ^= x << 5;
        data[i] ^= (unsigned char) x;
    }
}

static jbyteArray protect(JNIEnv *env, const unsigned char *data, size_t n, jbyteArray secret, jboolean forMachine) {
    unsigned char scope = forMachine ? 1 : 0;
    uint32_t key = scope_key(env, secret, scope);
    uint32_t check = fnv(key, data, n);
    unsigned char *out = malloc(n + HEADER);
    jbyteArray result = NULL;
    if (out == NULL) {
        fail(env, "Out of memory");
        return NULL;
    }
    out[0] = scope;
    memcpy(out + 1, &check, 4);
    memcpy(out + HEADER, data, n);
    transform(key, out + HEADER, n);
    result = (*env)->NewByteArray(env, (jsize) (n + HEADER));
    if (result != NULL) {
        (*env)->SetByteArrayRegion(env, result, 0, (jsize) (n + HEADER), (const jbyte *) out);
    }
    free(out);
    return result;
}

/* Gives a buffer whose data starts at HEADER and ends with a 0 byte, or NULL after throwing. */
static unsigned char *unprotect(JNIEnv *env, jbyteArray blob, jbyteArray secret, jsize *n) {
    jsize len = blob == NULL ? 0 : (*env)->GetArrayLength(env, blob);
    unsigned char *buf;
    uint32_t key, check;
    if (len < HEADER) {
        fail(env, "The protected data is damaged");
        return NULL;
    }
    buf = malloc((size_t) len + 1);
    if (buf == NULL) {
        fail(env, "Out of memory");
        return NULL;
    }
    (*env)->GetByteArrayRegion(env, blob, 0, len, (jbyte *) buf);
    buf[len] = 0;
    key = scope_key(env, secret, buf[0]);
    transform(key, buf + HEADER, (size_t) (len - HEADER));
    memcpy(&check, buf + 1, 4);
    if (buf[0] > 1 || fnv(key, buf + HEADER, (size_t) (len - HEADER)) != check) {
        free(buf);
        fail(env, "The data cannot be unprotected with this entropy and scope, or it is damaged");
        return NULL;
    }
    *n = len - HEADER;
    return buf;
}

JNIEXPORT jbyteArray JNICALL Java_net_sourceforge_eldavex_DPAPI_CryptProtectData__Ljava_lang_String_2_3BZ
  (JNIEnv *env, jclass c, jstring str, jbyteArray secret, jboolean forMachine) {
    const char *chars;
    jbyteArray result;
    if (str == NULL) {
        fail(env, "No data to protect");
        return NULL;
    }
    chars = (*env)->GetStringUTFChars(env, str, NULL);
    result = protect(env, (const unsigned char *) chars, (size_t) (*env)->GetStringUTFLength(env, str), secret, forMachine);
    (*env)->ReleaseStringUTFChars(env, str, chars);
    return result;
}

JNIEXPORT jbyteArray JNICALL Java_net_sourceforge_eldavex_DPAPI_CryptProtectData___3B_3BZ
  (JNIEnv *env, jclass c, jbyteArray data, jbyteArray secret, jboolean forMachine) {
    jbyte *bytes;
    jbyteArray result;
    if (data == NULL) {
        fail(env, "No data to protect");
        return NULL;
    }
    bytes = (*env)->GetByteArrayElements(env, data, NULL);
    result = protect(env, (const unsigned char *) bytes, (size_t) (*env)->GetArrayLength(env, data), secret, forMachine);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    return result;
}

JNIEXPORT jstring JNICALL Java_net_sourceforge_eldavex_DPAPI_CryptUnprotectData
  (JNIEnv *env, jclass c, jbyteArray encryptedData, jbyteArray secret) {
    jsize n;
    unsigned char *buf = unprotect(env, encryptedData, secret, &n);
    jstring result;
    if (buf == NULL) {
        return NULL;
    }
    result = (*env)->NewStringUTF(env, (const char *) buf + HEADER);
    free(buf);
    return result;
}

JNIEXPORT jbyteArray JNICALL Java_net_sourceforge_eldavex_DPAPI_CryptUnprotectDataToBytes
  (JNIEnv *env, jclass c, jbyteArray encryptedData, jbyteArray secret) {
    jsize n;
    unsigned char *buf = unprotect(env, encryptedData, secret, &n);
    jbyteArray result;
    if (buf == NULL) {
        return NULL;
    }
    result = (*env)->NewByteArray(env, n);
    if (result != NULL) {
        (*env)->SetByteArrayRegion(env, result, 0, n, (const jbyte *) buf + HEADER);
    }
    free(buf);
    return result;
}
