/*
 * Stand-in for "native-lib", the radio boards' video renderer that sdk/MarisUtils.kt loads.
 * The renderer is not in the code base and is not rebuilt: these entry points only let the
 * app's calls run. They draw nothing; each call is logged to standard error.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL
Java_com_fenvara_GroundStation_sdk_MarisUtils_remoteVideo(JNIEnv *env, jobject self, jstring address, jint port) {
    fprintf(stderr, "native-lib stand-in: remoteVideo port %d\n", (int) port);
}

JNIEXPORT void JNICALL
Java_com_fenvara_GroundStation_sdk_MarisUtils_setupVideo(JNIEnv *env, jobject self, jint protocol, jint port) {
    fprintf(stderr, "native-lib stand-in: setupVideo protocol %d port %d\n", (int) protocol, (int) port);
}

JNIEXPORT void JNICALL
Java_com_fenvara_GroundStation_sdk_MarisUtils_startVideo(JNIEnv *env, jobject self, jobject surface) {
    fprintf(stderr, "native-lib stand-in: startVideo\n");
}

JNIEXPORT void JNICALL
Java_com_fenvara_GroundStation_sdk_MarisUtils_stopVideo(JNIEnv *env, jobject self) {
    fprintf(stderr, "native-lib stand-in: stopVideo\n");
}
