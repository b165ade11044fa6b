/*
 * Helpers and the simulated USB host shared by the stand-ins for the board's
 * native libraries. The board, its USB host and its devices are not here.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <pthread.h>

#include "xcpjni.h"

void xcp_println(JNIEnv *env, const char *line)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, system, outField);
    jclass printStream = (*env)->GetObjectClass(env, out);
    jmethodID println = (*env)->GetMethodID(env, printStream, "println", "(Ljava/lang/String;)V");
    jstring text = (*env)->NewStringUTF(env, line);
    (*env)->CallVoidMethod(env, out, println, text);
}

void xcp_throw_usb(JNIEnv *env, const char *message, int err)
{
    jclass cls = (*env)->FindClass(env, "jp/co/beltelio/xcp/jniusb/JNIUSBException");
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "(Ljava/lang/String;I)V");
    jobject e = (*env)->NewObject(env, cls, ctor, (*env)->NewStringUTF(env, message), err);
    (*env)->Throw(env, (jthrowable) e);
}

static sim_device devices[SIM_MAX_DEVICES];
static int deviceCount = -1;
static pthread_once_t loaded = PTHREAD_ONCE_INIT;

static void load_devices(void)
{
    const char *spec = getenv("XCP_USB_DEVICES");
    deviceCount = 0;
    while (spec != NULL && *spec != '\0' && deviceCount < SIM_MAX_DEVICES) {
        sim_device *d = &devices[deviceCount];
        if (sscanf(spec, "%x:%x:%x", &d->vendor, &d->product, &d->iclass) == 3) {
            deviceCount++;
        }
        spec = strchr(spec, ',');
        if (spec != NULL) {
            spec++;
        }
    }
}

int sim_device_count(void)
{
    pthread_once(&loaded, load_devices);
    return deviceCount;
}

const sim_device *sim_device_at(int index)
{
    return (index >= 0 && index < sim_device_count()) ? &devices[index] : NULL;
}

void sim_fill_id(JNIEnv *env, jbyteArray target, int kind, int device, int sub)
{
    jbyte bytes[4] = { (jbyte) kind, (jbyte) device, (jbyte) sub, 0 };
    (*env)->SetByteArrayRegion(env, target, 0, 4, bytes);
}

jbyteArray sim_id(JNIEnv *env, int kind, int device, int sub)
{
    jbyteArray id = (*env)->NewByteArray(env, 4);
    sim_fill_id(env, id, kind, device, sub);
    return id;
}

int sim_decode(JNIEnv *env, jbyteArray id, int *device, int *sub)
{
    jbyte bytes[4];
    if (id == NULL || (*env)->GetArrayLength(env, id) != 4) {
        return 0;
    }
    (*env)->GetByteArrayRegion(env, id, 0, 4, bytes);
    if (bytes[0] < SIM_BUS || bytes[0] > SIM_HANDLE) {
        return 0;
    }
    if (bytes[0] != SIM_BUS && bytes[0] != SIM_HANDLE && sim_device_at(bytes[1]) == NULL) {
        return 0;
    }
    *device = bytes[1];
    *sub = bytes[2];
    return bytes[0];
}
