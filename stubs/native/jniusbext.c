/*
 * Stand-in for the board's libjniusbext (jp.co.beltelio.xcp.jniusb.JNIUSBExtConnector):
 * the plug events and the driver search list of the simulated USB host.
 * Each device of XCP_USB_DEVICES is reported once as attached; after that a
 * wait for an event lasts its timeout and ends without one.
 */
#include <unistd.h>
#include <pthread.h>

#include "xcpjni.h"

#define MAX_SEARCH_DEVICES 32

static int searchList[MAX_SEARCH_DEVICES][6];
static int searchCount = 0;
static int reported = 0;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* Fills the next attach event; false after a wait of the timeout when none is left. */
static jboolean next_event(JNIEnv *env, jint timeout, jbyteArray type, jbyteArray device, jbyteArray bus)
{
    int index = -1;
    pthread_mutex_lock(&lock);
    if (reported < sim_device_count()) {
        index = reported++;
    }
    pthread_mutex_unlock(&lock);
    if (index < 0) {
        usleep((useconds_t) (timeout > 0 ? timeout : 0) * 1000);
        return JNI_FALSE;
    }
    {
        jbyte attached = 1;
        (*env)->SetByteArrayRegion(env, type, 0, 1, &attached);
    }
    sim_fill_id(env, device, SIM_DEVICE, index, 0);
    sim_fill_id(env, bus, SIM_BUS, 0, 0);
    return JNI_TRUE;
}

#define NATIVE(name) Java_jp_co_beltelio_xcp_jniusb_JNIUSBExtConnector_##name

JNIEXPORT void JNICALL NATIVE(jniGetEvent)(JNIEnv *env, jobject self, jint timeout,
        jbyteArray type, jbyteArray device, jbyteArray bus)
{
    if (!next_event(env, timeout, type, device, bus)) {
        xcp_throw_usb(env, "timeout", -110);
    }
}

JNIEXPORT jboolean JNICALL NATIVE(jniGetEventExt)(JNIEnv *env, jobject self, jint timeout,
        jbyteArray type, jbyteArray device, jbyteArray bus)
{
    return next_event(env, timeout, type, device, bus);
}

JNIEXPORT void JNICALL NATIVE(jniAddDevice)(JNIEnv *env, jobject self, jint devClass, jint devSubClass,
        jint devProtocol, jint idVendor, jint idProduct, jint bcdDevice)
{
    int full;
    pthread_mutex_lock(&lock);
    full = searchCount >= MAX_SEARCH_DEVICES;
    if (!full) {
        int *entry = searchList[searchCount++];
        entry[0] = devClass;
        entry[1] = devSubClass;
        entry[2] = devProtocol;
        entry[3] = idVendor;
        entry[4] = idProduct;
        entry[5] = bcdDevice;
    }
    pthread_mutex_unlock(&lock);
    if (full) {
        xcp_throw_usb(env, "device search list is full", -12);
    }
}

JNIEXPORT jint JNICALL NATIVE(jniGetDeviceNum)(JNIEnv *env, jobject self)
{
    return searchCount;
}

JNIEXPORT jint JNICALL NATIVE(jniGetDeviceMaxNum)(JNIEnv *env, jobject self)
{
    return MAX_SEARCH_DEVICES;
}
