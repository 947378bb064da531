/*
 * Stand-in for the game's native library "native-activity" (the game itself is not rebuilt).
 * Each native method that the Java layer calls logs what it got through android.util.Log,
 * tag "native-activity", so a run prints it and a test reads it.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static void say(JNIEnv *env, const char *what, const char *detail) {
	size_t size = strlen(what) + strlen(detail) + 2;
	char *message = malloc(size);
	snprintf(message, size, "%s %s", what, detail);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "native-activity"),
			(*env)->NewStringUTF(env, message));
	free(message);
}

JNIEXPORT void JNICALL Java_baku_cdn_CDN_native_1CDNOK(JNIEnv *env, jclass cls) {
	say(env, "CDNOK", "");
}

JNIEXPORT void JNICALL Java_baku_cdn_CDN_native_1CDNError(JNIEnv *env, jclass cls) {
	say(env, "CDNError", "");
}

JNIEXPORT void JNICALL Java_baku_cdn_CDN_native_1OnActivityResult(JNIEnv *env, jclass cls,
		jobject activity, jint requestCode, jint resultCode, jobject data) {
	char detail[64];
	snprintf(detail, sizeof detail, "requestCode=%d resultCode=%d data=%s", (int) requestCode,
			(int) resultCode, data == NULL ? "null" : "intent");
	say(env, "OnActivityResult", detail);
}

JNIEXPORT void JNICALL Java_baku_jsonrpc_JsonRpc_native_1receiveOK(JNIEnv *env, jclass cls) {
	say(env, "receiveOK", "");
}

JNIEXPORT void JNICALL Java_baku_jsonrpc_JsonRpc_native_1receiveError(JNIEnv *env, jclass cls) {
	say(env, "receiveError", "");
}

JNIEXPORT void JNICALL Java_baku_jsonrpc_JsonRpc_native_1receiveJson(JNIEnv *env, jclass cls,
		jstring json) {
	const char *text = (*env)->GetStringUTFChars(env, json, NULL);
	say(env, "receiveJson", text);
	(*env)->ReleaseStringUTFChars(env, json, text);
}
