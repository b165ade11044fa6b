/*
 * Stand-in for the board's libjni_event (jp.co.beltelio.xcp.jsca.SmartCardInformationNotifier),
 * which hands the reader and card status to the board's native side. Here it
 * prints one line with the status instead.
 */
#include <stdio.h>

#include "xcpjni.h"

static jobject call_object(JNIEnv *env, jobject obj, const char *getter, const char *sig)
{
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), getter, sig);
    return (*env)->CallObjectMethod(env, obj, m);
}

static int call_short(JNIEnv *env, jobject obj, const char *getter)
{
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), getter, "()S");
    return (*env)->CallShortMethod(env, obj, m);
}

JNIEXPORT jint JNICALL Java_jp_co_beltelio_xcp_jsca_SmartCardInformationNotifier_notifyStatus(
        JNIEnv *env, jclass cls, jobject info, jobject handler)
{
    char line[512];
    jstring name = (jstring) call_object(env, info, "getReaderDeviceName", "()Ljava/lang/String;");
    jstring serial = (jstring) call_object(env, info, "getCardSerialNumber", "()Ljava/lang/String;");
    const char *nameChars = (*env)->GetStringUTFChars(env, name, NULL);
    const char *serialChars = (*env)->GetStringUTFChars(env, serial, NULL);
    snprintf(line, sizeof line, "[jni_event] reader=%s readerStatus=%d cardStatus=%d serial=%s",
            nameChars, call_short(env, info, "getReaderStatus"),
            call_short(env, info, "getCardStatus"), serialChars);
    (*env)->ReleaseStringUTFChars(env, name, nameChars);
    (*env)->ReleaseStringUTFChars(env, serial, serialChars);
    xcp_println(env, line);
    return 0;
}
