/*
 * Stand-in for the SDK's native licence token store (libnative-token-storage-sdk), which can't be
 * had here. It always refuses: it takes the token, verifies nothing and keeps nothing, and reads
 * back no licence (an empty value), so EditorLicenseManager.initialize ends as it does for a token
 * that is not valid for the SDK.
 */
#include <jni.h>

JNIEXPORT void JNICALL
Java_com_fenriro_sdk_token_storage_license_EditorLicenseManager_00024CppProxy_initialize(
        JNIEnv *env, jobject self, jstring token) {
    (void) env;
    (void) self;
    (void) token;
}

JNIEXPORT jstring JNICALL
Java_com_fenriro_sdk_token_storage_license_EditorLicenseManager_00024CppProxy_getRawValue(
        JNIEnv *env, jobject self) {
    (void) self;
    return (*env)->NewStringUTF(env, "");
}
