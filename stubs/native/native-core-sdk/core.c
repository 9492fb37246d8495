/*
 * Small C replacement for the SDK's native-core-sdk library (the original can't be had here): the
 * CPU check of HardwareCapabilitiesDetector and the sample mixing of AudioEncodeSourceMixer.
 */
#include <jni.h>
#include <stdint.h>
#include <string.h>
#include <sys/utsname.h>

JNIEXPORT jboolean JNICALL
Java_com_fenriro_sdk_core_HardwareCapabilitiesDetector_isARMv8(JNIEnv *env, jclass cls) {
    (void) env;
    (void) cls;
    struct utsname name;
    if (uname(&name) != 0) {
        return JNI_FALSE;
    }
    return strncmp(name.machine, "aarch64", 7) == 0 || strncmp(name.machine, "armv8", 5) == 0
           ? JNI_TRUE : JNI_FALSE;
}

static jint call_int(JNIEnv *env, jobject buffer, const char *method) {
    jclass cls = (*env)->GetObjectClass(env, buffer);
    jmethodID id = (*env)->GetMethodID(env, cls, method, "()I");
    return (*env)->CallIntMethod(env, buffer, id);
}

static void set_position(JNIEnv *env, jobject buffer, jint position) {
    jclass cls = (*env)->FindClass(env, "java/nio/Buffer");
    jmethodID id = (*env)->GetMethodID(env, cls, "position", "(I)Ljava/nio/Buffer;");
    (*env)->CallObjectMethod(env, buffer, id, position);
}

/* Start of the buffer's bytes; heap buffers are pinned and released by release_bytes. */
static uint8_t *get_bytes(JNIEnv *env, jobject buffer, jbyteArray *array) {
    *array = NULL;
    uint8_t *address = (*env)->GetDirectBufferAddress(env, buffer);
    if (address != NULL) {
        return address;
    }
    jclass cls = (*env)->GetObjectClass(env, buffer);
    jmethodID hasArray = (*env)->GetMethodID(env, cls, "hasArray", "()Z");
    if (!(*env)->CallBooleanMethod(env, buffer, hasArray)) {
        return NULL;
    }
    jmethodID arrayMethod = (*env)->GetMethodID(env, cls, "array", "()[B");
    *array = (jbyteArray) (*env)->CallObjectMethod(env, buffer, arrayMethod);
    jint offset = call_int(env, buffer, "arrayOffset");
    uint8_t *bytes = (uint8_t *) (*env)->GetByteArrayElements(env, *array, NULL);
    return bytes + offset;
}

static void release_bytes(JNIEnv *env, jobject buffer, jbyteArray array, uint8_t *bytes, jint mode) {
    if (array != NULL) {
        jint offset = call_int(env, buffer, "arrayOffset");
        (*env)->ReleaseByteArrayElements(env, array, (jbyte *) (bytes - offset), mode);
    }
}

/*
 * Adds the 16-bit samples of buffer, from its position, into mixBuffer from its position, scaled by
 * mode / 256 (256 = full level, 32 = an eighth) and clipped to the 16-bit range. As many bytes are
 * mixed as both have remaining; both positions advance past them.
 */
JNIEXPORT void JNICALL
Java_com_fenriro_sdk_core_encoding_AudioEncodeSourceMixer_mixSamples(
        JNIEnv *env, jclass cls, jobject buffer, jobject mixBuffer, jint mode) {
    (void) cls;
    jint inPos = call_int(env, buffer, "position");
    jint inLimit = call_int(env, buffer, "limit");
    jint outPos = call_int(env, mixBuffer, "position");
    jint outLimit = call_int(env, mixBuffer, "limit");
    jint count = inLimit - inPos;
    if (outLimit - outPos < count) {
        count = outLimit - outPos;
    }
    count &= ~1;
    if (count <= 0) {
        return;
    }
    jbyteArray inArray, outArray;
    uint8_t *in = get_bytes(env, buffer, &inArray);
    uint8_t *out = get_bytes(env, mixBuffer, &outArray);
    if (in != NULL && out != NULL) {
        for (jint i = 0; i < count; i += 2) {
            int16_t a, b;
            memcpy(&a, in + inPos + i, 2);
            memcpy(&b, out + outPos + i, 2);
            int32_t sum = (int32_t) b + ((int32_t) a * mode) / 256;
            if (sum > 32767) sum = 32767;
            if (sum < -32768) sum = -32768;
            int16_t result = (int16_t) sum;
            memcpy(out + outPos + i, &result, 2);
        }
    }
    if (in != NULL) release_bytes(env, buffer, inArray, in, JNI_ABORT);
    if (out != NULL) release_bytes(env, mixBuffer, outArray, out, 0);
    set_position(env, buffer, inPos + count);
    set_position(env, mixBuffer, outPos + count);
}
