/*
 * Small C replacement for the SDK's native-ve-sdk library (the original can't be had here): the
 * sample copies and the resampler of the editor's audio decoding (AudioData, AudioDecodeWork), the
 * export's speed-ramp resampler (AudioProcessor) and the YUV-to-bitmap conversion of DecodeParams. The library's own file decoder is not rebuilt:
 * decodeFile/decodeFileReduced answer with a message, and the callers then decode through
 * MediaDecoder as they do when the native decoder fails. LUTDrawable.loadLUTTexture, the colour filter's
 * 3D-texture upload, belongs to the renderer, which is not rebuilt: a plain stand-in that uploads nothing
 * and answers texture 0, so the colour effect's filter can be made.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

static int16_t *samples_of(JNIEnv *env, jobject buffer) {
    return buffer == NULL ? NULL : (int16_t *) (*env)->GetDirectBufferAddress(env, buffer);
}

JNIEXPORT void JNICALL
Java_com_fenriro_sdk_ve_media_AudioData_copyData(JNIEnv *env, jclass cls, jobject in, jshortArray out,
                                                 jint capacity) {
    (void) cls;
    int16_t *src = samples_of(env, in);
    if (src == NULL || out == NULL) return;
    jsize count = capacity / 2;
    jsize length = (*env)->GetArrayLength(env, out);
    if (count > length) count = length;
    (*env)->SetShortArrayRegion(env, out, 0, count, src);
}

/* Linear resampling of 16-bit PCM from srcFreq/srcChannels to dstFreq/dstChannels; frames is the
 * number of output frames. Extra channels are averaged down, a missing one is copied. */
JNIEXPORT void JNICALL
Java_com_fenriro_sdk_ve_media_AudioDecodeWork_resample(JNIEnv *env, jclass cls, jint frames, jobject src,
                                                       jobject dst, jint srcFreq, jint dstFreq,
                                                       jint srcChannels, jint dstChannels) {
    (void) cls;
    int16_t *in = samples_of(env, src);
    int16_t *out = samples_of(env, dst);
    if (in == NULL || out == NULL || srcFreq <= 0 || dstFreq <= 0 || srcChannels <= 0 || dstChannels <= 0) return;
    jlong inFrames = (*env)->GetDirectBufferCapacity(env, src) / (2 * srcChannels);
    jlong outCapacity = (*env)->GetDirectBufferCapacity(env, dst) / (2 * dstChannels);
    if (frames > outCapacity) frames = (jint) outCapacity;
    for (jint i = 0; i < frames; i++) {
        double pos = (double) i * srcFreq / dstFreq;
        jlong i0 = (jlong) pos;
        if (i0 >= inFrames) i0 = inFrames - 1;
        if (i0 < 0) break;
        jlong i1 = i0 + 1 < inFrames ? i0 + 1 : i0;
        double t = pos - (double) i0;
        for (jint c = 0; c < dstChannels; c++) {
            double value;
            if (srcChannels == dstChannels) {
                value = in[i0 * srcChannels + c] * (1 - t) + in[i1 * srcChannels + c] * t;
            } else if (srcChannels > dstChannels) {
                double a = 0, b = 0;
                for (jint k = 0; k < srcChannels; k++) {
                    a += in[i0 * srcChannels + k];
                    b += in[i1 * srcChannels + k];
                }
                value = (a * (1 - t) + b * t) / srcChannels;
            } else {
                jint k = c < srcChannels ? c : srcChannels - 1;
                value = in[i0 * srcChannels + k] * (1 - t) + in[i1 * srcChannels + k] * t;
            }
            if (value > 32767) value = 32767;
            if (value < -32768) value = -32768;
            out[(jlong) i * dstChannels + c] = (int16_t) value;
        }
    }
}

/* Copies size bytes of buffer from offset into dst at dstOffset, as far as dst has room, and
 * returns the next write position. */
JNIEXPORT jint JNICALL
Java_com_fenriro_sdk_ve_media_AudioDecodeWork_writeAudio(JNIEnv *env, jclass cls, jobject reduceCoef,
                                                         jobject dst, jint dstOffset, jobject buffer,
                                                         jint offset, jint size) {
    (void) cls;
    (void) reduceCoef;
    uint8_t *out = (uint8_t *) (*env)->GetDirectBufferAddress(env, dst);
    uint8_t *in = (uint8_t *) (*env)->GetDirectBufferAddress(env, buffer);
    if (out == NULL || in == NULL || size <= 0) return dstOffset;
    jlong room = (*env)->GetDirectBufferCapacity(env, dst) - dstOffset;
    jint count = size < room ? size : (jint) room;
    if (count <= 0) return dstOffset;
    memcpy(out + dstOffset, in + offset, (size_t) count);
    return dstOffset + count;
}

/* The level track of ReducingAudioSink: reduceCoef holds native ints, [0] the 16-bit samples per
 * level (channels * reduction), [1] and [2] the count and peak of the unfinished block, carried
 * between calls. Each full block of buffer's samples from offset (size bytes) becomes one 16-bit
 * level, its peak magnitude, at dstOffset on, as far as dst has room; returns the next write
 * position. */
JNIEXPORT jint JNICALL
Java_com_fenriro_sdk_ve_media_AudioDecodeWork_writeAudioReduced(JNIEnv *env, jclass cls, jobject reduceCoef,
                                                                jobject dst, jint dstOffset, jobject buffer,
                                                                jint offset, jint size) {
    (void) cls;
    jint *coef = reduceCoef == NULL ? NULL : (jint *) (*env)->GetDirectBufferAddress(env, reduceCoef);
    uint8_t *out = (uint8_t *) (*env)->GetDirectBufferAddress(env, dst);
    uint8_t *in = (uint8_t *) (*env)->GetDirectBufferAddress(env, buffer);
    if (coef == NULL || out == NULL || in == NULL || coef[0] <= 0 || size <= 0) return dstOffset;
    jlong capacity = (*env)->GetDirectBufferCapacity(env, dst);
    for (jint i = 0; i + 1 < size && dstOffset + 2 <= capacity; i += 2) {
        int16_t sample;
        memcpy(&sample, in + offset + i, 2);
        jint magnitude = sample < 0 ? -sample : sample;
        if (magnitude > coef[2]) coef[2] = magnitude;
        if (++coef[1] == coef[0]) {
            int16_t level = (int16_t) (coef[2] > 32767 ? 32767 : coef[2]);
            memcpy(out + dstOffset, &level, 2);
            dstOffset += 2;
            coef[1] = 0;
            coef[2] = 0;
        }
    }
    return dstOffset;
}

JNIEXPORT jobject JNICALL
Java_com_fenriro_sdk_ve_media_AudioDecodeWork_decodeFile(JNIEnv *env, jclass cls, jstring path, jlong start,
                                                         jlong end) {
    (void) cls;
    (void) path;
    (void) start;
    (void) end;
    return (*env)->NewStringUTF(env, "native decoder not available");
}

JNIEXPORT jobject JNICALL
Java_com_fenriro_sdk_ve_media_AudioDecodeWork_decodeFileReduced(JNIEnv *env, jclass cls, jstring path,
                                                                jint reduction, jlong end) {
    (void) cls;
    (void) path;
    (void) reduction;
    (void) end;
    return (*env)->NewStringUTF(env, "native decoder not available");
}

static uint8_t clamp8(int v) {
    return (uint8_t) (v < 0 ? 0 : (v > 255 ? 255 : v));
}

/* YUV 4:2:0 (planar when yuvType is COLOR_FormatYUV420Planar = 19, else NV12) to ARGB, every
 * sampleScale-th pixel, rotated by rotationDegrees, written with Bitmap.setPixels. */
JNIEXPORT void JNICALL
Java_com_fenriro_sdk_ve_media_DecodeParams_convertYUV2Bitmap(JNIEnv *env, jclass cls, jint yuvType,
                                                             jint bufferWidth, jint bufferHeight,
                                                             jint rotationDegrees, jint outputWidth,
                                                             jint outputHeight, jint sampleScale,
                                                             jobject buffer, jobject bitmap) {
    (void) cls;
    uint8_t *yuv = (uint8_t *) (*env)->GetDirectBufferAddress(env, buffer);
    if (yuv == NULL || outputWidth <= 0 || outputHeight <= 0) return;
    if (sampleScale <= 0) sampleScale = 1;
    jint *pixels = (jint *) malloc(sizeof(jint) * outputWidth * outputHeight);
    if (pixels == NULL) return;
    const uint8_t *uPlane = yuv + bufferWidth * bufferHeight;
    const uint8_t *vPlane = uPlane + (bufferWidth / 2) * (bufferHeight / 2);
    for (jint oy = 0; oy < outputHeight; oy++) {
        for (jint ox = 0; ox < outputWidth; ox++) {
            jint sx, sy;
            switch (rotationDegrees) {
                case 90: sx = oy; sy = outputWidth - 1 - ox; break;
                case 180: sx = outputWidth - 1 - ox; sy = outputHeight - 1 - oy; break;
                case 270: sx = outputHeight - 1 - oy; sy = ox; break;
                default: sx = ox; sy = oy; break;
            }
            jint x = sx * sampleScale, y = sy * sampleScale;
            if (x >= bufferWidth) x = bufferWidth - 1;
            if (y >= bufferHeight) y = bufferHeight - 1;
            int Y = yuv[y * bufferWidth + x], U, V;
            if (yuvType == 19) {
                U = uPlane[(y / 2) * (bufferWidth / 2) + x / 2];
                V = vPlane[(y / 2) * (bufferWidth / 2) + x / 2];
            } else {
                U = uPlane[(y / 2) * bufferWidth + (x & ~1)];
                V = uPlane[(y / 2) * bufferWidth + (x & ~1) + 1];
            }
            int c = Y - 16, d = U - 128, e = V - 128;
            uint8_t r = clamp8((298 * c + 409 * e + 128) >> 8);
            uint8_t g = clamp8((298 * c - 100 * d - 208 * e + 128) >> 8);
            uint8_t b = clamp8((298 * c + 516 * d + 128) >> 8);
            pixels[oy * outputWidth + ox] = (jint) (0xFF000000u | (r << 16) | (g << 8) | b);
        }
    }
    jintArray array = (*env)->NewIntArray(env, outputWidth * outputHeight);
    if (array != NULL) {
        (*env)->SetIntArrayRegion(env, array, 0, outputWidth * outputHeight, pixels);
        jclass bitmapClass = (*env)->GetObjectClass(env, bitmap);
        jmethodID setPixels = (*env)->GetMethodID(env, bitmapClass, "setPixels", "([IIIIIII)V");
        (*env)->CallVoidMethod(env, bitmap, setPixels, array, 0, outputWidth, 0, 0, outputWidth, outputHeight);
    }
    free(pixels);
}

/* The speed ramp of AudioProcessor: clipDuration seconds of the 16-bit PCM in audioBuffer are
 * played through timeRamps (one speed a millisecond of source) into outputBuffer. Each output frame
 * moves the source position on by the speed of the source millisecond it is in; samples are
 * linearly interpolated, so the pitch follows the speed. Output past the end of the source stays
 * as it is (silence in a fresh buffer). */
JNIEXPORT void JNICALL
Java_com_fenriro_sdk_ve_media_AudioProcessor_processBuffers(JNIEnv *env, jclass cls, jdouble clipDuration,
                                                            jobject audioBuffer, jobject timeRamps,
                                                            jobject outputBuffer, jint channels, jint sampleRate) {
    (void) cls;
    int16_t *src = samples_of(env, audioBuffer);
    int16_t *dst = samples_of(env, outputBuffer);
    float *ramps = timeRamps == NULL ? NULL : (float *) (*env)->GetDirectBufferAddress(env, timeRamps);
    if (src == NULL || dst == NULL || ramps == NULL || channels <= 0 || sampleRate <= 0) return;
    jlong srcFrames = (jlong) (clipDuration * sampleRate);
    jlong srcCapacity = (*env)->GetDirectBufferCapacity(env, audioBuffer) / (2 * channels);
    if (srcFrames > srcCapacity) srcFrames = srcCapacity;
    jlong dstFrames = (*env)->GetDirectBufferCapacity(env, outputBuffer) / (2 * channels);
    jlong rampCount = (*env)->GetDirectBufferCapacity(env, timeRamps);
    if (srcFrames < 2 || rampCount <= 0) return;
    double position = 0;
    for (jlong frame = 0; frame < dstFrames; frame++) {
        jlong index = (jlong) position;
        if (index + 1 >= srcFrames) break;
        double fraction = position - (double) index;
        for (jint c = 0; c < channels; c++) {
            double a = src[index * channels + c];
            double b = src[(index + 1) * channels + c];
            dst[frame * channels + c] = (int16_t) (a + (b - a) * fraction);
        }
        jlong ms = (jlong) (position * 1000.0 / sampleRate);
        if (ms >= rampCount) ms = rampCount - 1;
        float speed = ramps[ms];
        position += speed > 0 ? speed : 1.0f;
    }
}

JNIEXPORT jint JNICALL
Java_com_fenriro_sdk_ve_effects_lut_LUTDrawable_loadLUTTexture(JNIEnv *env, jclass cls, jobject lutBuffer,
                                                               jint width, jint height) {
    (void) env; (void) cls; (void) lutBuffer; (void) width; (void) height;
    return 0;
}
