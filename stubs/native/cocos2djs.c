/*
 * Stand-in for the game's native library libcocos2djs.so (cocos2d-x engine + game scripts), which is
 * not part of this repository. It implements JNIProxy's native methods by handing each string to the
 * Java engine stand-in org.cocos2dx.lib.Cocos2dxHelper.receive(entry, json), which logs it under tag
 * "cocos2djs".
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
  return JNI_VERSION_1_6;
}

static void hand_on(JNIEnv *env, const char *entry, jstring json) {
  jclass helper = (*env)->FindClass(env, "org/cocos2dx/lib/Cocos2dxHelper");
  if (helper == NULL) return;
  jmethodID receive = (*env)->GetStaticMethodID(env, helper, "receive", "(Ljava/lang/String;Ljava/lang/String;)V");
  if (receive == NULL) return;
  (*env)->CallStaticVoidMethod(env, helper, receive, (*env)->NewStringUTF(env, entry), json);
}

JNIEXPORT void JNICALL
Java_com_obtarel_utility_JNIProxy_callNative(JNIEnv *env, jclass cls, jstring json) {
  hand_on(env, "callNative", json);
}

JNIEXPORT void JNICALL
Java_com_obtarel_utility_JNIProxy_callNativeAdapter(JNIEnv *env, jclass cls, jstring json) {
  hand_on(env, "callNativeAdapter", json);
}

JNIEXPORT void JNICALL
Java_com_obtarel_utility_JNIProxy_callNativeAdapterNonCallback(JNIEnv *env, jclass cls, jstring json) {
  hand_on(env, "callNativeAdapterNonCallback", json);
}
