/*
 * Stand-in for the board's libjniusb (jp.co.beltelio.xcp.jniusb.JNIUSBConnector):
 * a simulated USB host instead of libusb. Each device of XCP_USB_DEVICES has
 * one configuration with one interface of the given class and three endpoints
 * (0x01 bulk OUT, 0x82 bulk IN, 0x83 interrupt IN). Reads give zeros, writes
 * are accepted; handles keep their state and refuse use out of order.
 */
#include <stdio.h>
#include <stdlib.h>
#include <pthread.h>

#include "xcpjni.h"

#define NUM_ENDPOINTS 3
#define MAX_HANDLES 64

static const int endpointAddress[NUM_ENDPOINTS] = { 0x01, 0x82, 0x83 };
static const int endpointAttributes[NUM_ENDPOINTS] = { 0x02, 0x02, 0x03 };
static const int endpointMaxPacket[NUM_ENDPOINTS] = { 64, 64, 8 };
static const int endpointInterval[NUM_ENDPOINTS] = { 0, 0, 10 };

typedef struct {
    int device;
    int open;
    int configuration;
    int claimed;
} handle_state;

static handle_state handles[MAX_HANDLES];
static int handleCount = 0;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static void call_int(JNIEnv *env, jobject obj, const char *setter, int value)
{
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), setter, "(I)V");
    (*env)->CallVoidMethod(env, obj, m, value);
}

static void call_object(JNIEnv *env, jobject obj, const char *setter, const char *sig, jobject value)
{
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), setter, sig);
    (*env)->CallVoidMethod(env, obj, m, value);
}

static int get_int(JNIEnv *env, jobject obj, const char *getter)
{
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), getter, "()I");
    return (*env)->CallIntMethod(env, obj, m);
}

/* The id of a USB structure or handle (its getAddress()). */
static int decode(JNIEnv *env, jobject obj, int *device, int *sub)
{
    jmethodID m;
    if (obj == NULL) {
        return 0;
    }
    m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), "getAddress", "()[B");
    return sim_decode(env, (jbyteArray) (*env)->CallObjectMethod(env, obj, m), device, sub);
}

static jobject new_list(JNIEnv *env)
{
    jclass cls = (*env)->FindClass(env, "java/util/ArrayList");
    return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
}

static void list_add(JNIEnv *env, jobject list, jobject element)
{
    jmethodID add = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, list), "add", "(Ljava/lang/Object;)Z");
    (*env)->CallBooleanMethod(env, list, add, element);
}

static void set_descriptor_header(JNIEnv *env, jobject descriptor, int length, int type)
{
    call_int(env, descriptor, "setBLength", length);
    call_int(env, descriptor, "setBDescriptorType", type);
}

/* The list of the one child (a config, an interface or an altsetting) of a structure of that kind. */
static jobject one_child(JNIEnv *env, jobject parent, int parentKind, int childKind)
{
    jobject list = new_list(env);
    int index, sub;
    if (decode(env, parent, &index, &sub) == parentKind) {
        list_add(env, list, sim_id(env, childKind, index, 0));
    }
    return list;
}

#define NATIVE(name) Java_jp_co_beltelio_xcp_jniusb_JNIUSBConnector_##name

JNIEXPORT void JNICALL NATIVE(initUsb)(JNIEnv *env, jobject self)
{
    sim_device_count();
}

JNIEXPORT jobject JNICALL NATIVE(getBusses)(JNIEnv *env, jobject self)
{
    jobject list = new_list(env);
    jclass cls = (*env)->FindClass(env, "jp/co/beltelio/xcp/jniusb/USBBusInfo");
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "([B)V");
    jobject bus = (*env)->NewObject(env, cls, ctor, sim_id(env, SIM_BUS, 0, 0));
    if (bus != NULL) {
        list_add(env, list, bus);
    }
    return list;
}

JNIEXPORT void JNICALL NATIVE(initUsbBus)(JNIEnv *env, jobject self, jobject bus)
{
    call_object(env, bus, "setDirname", "(Ljava/lang/String;)V", (*env)->NewStringUTF(env, "001"));
    call_int(env, bus, "setLocation", 1);
}

JNIEXPORT jobject JNICALL NATIVE(getDeviceAddresses)(JNIEnv *env, jobject self, jobject bus)
{
    jobject list = new_list(env);
    int i;
    for (i = 0; i < sim_device_count(); i++) {
        list_add(env, list, sim_id(env, SIM_DEVICE, i, 0));
    }
    return list;
}

JNIEXPORT jbyteArray JNICALL NATIVE(getRootDeviceAddress)(JNIEnv *env, jobject self, jobject bus)
{
    /* no root hub is simulated: a null address */
    return (*env)->NewByteArray(env, 4);
}

JNIEXPORT void JNICALL NATIVE(initUsbDevice)(JNIEnv *env, jobject self, jobject device)
{
    int index, sub;
    char filename[16];
    if (decode(env, device, &index, &sub) != SIM_DEVICE) {
        return;
    }
    snprintf(filename, sizeof filename, "%03d", index + 2);
    call_object(env, device, "setFilename", "(Ljava/lang/String;)V", (*env)->NewStringUTF(env, filename));
    call_int(env, device, "setDevnum", index + 2);
}

JNIEXPORT jobject JNICALL NATIVE(getConfigAddresses)(JNIEnv *env, jobject self, jobject device)
{
    return one_child(env, device, SIM_DEVICE, SIM_CONFIG);
}

JNIEXPORT void JNICALL NATIVE(initDeviceDescriptor)(JNIEnv *env, jobject self, jobject descriptor)
{
    int index, sub;
    const sim_device *d;
    if (decode(env, descriptor, &index, &sub) != SIM_DEVICE) {
        return;
    }
    d = sim_device_at(index);
    set_descriptor_header(env, descriptor, 18, 1);
    call_int(env, descriptor, "setBcdUSB", 0x0110);
    call_int(env, descriptor, "setBDeviceClass", 0);
    call_int(env, descriptor, "setBDeviceSubClass", 0);
    call_int(env, descriptor, "setBDeviceProtocol", 0);
    call_int(env, descriptor, "setBMaxPacketSize0", 8);
    call_int(env, descriptor, "setIdVendor", d->vendor);
    call_int(env, descriptor, "setIdProduct", d->product);
    call_int(env, descriptor, "setBcdDevice", 0x0100);
    call_int(env, descriptor, "setIManufacturer", 0);
    call_int(env, descriptor, "setIProduct", 0);
    call_int(env, descriptor, "setISerialNumber", 0);
    call_int(env, descriptor, "setBNumConfigurations", 1);
}

JNIEXPORT void JNICALL NATIVE(initConfigDescriptor)(JNIEnv *env, jobject self, jobject config)
{
    set_descriptor_header(env, config, 9, 2);
    call_int(env, config, "setWTotalLength", 9 + 9 + 7 * NUM_ENDPOINTS);
    call_int(env, config, "setBNumInterfaces", 1);
    call_int(env, config, "setBConfigurationValue", 1);
    call_int(env, config, "setIConfiguration", 0);
    call_int(env, config, "setBmAttributes", 0x80);
    call_int(env, config, "setMaxPower", 50);
}

JNIEXPORT jobject JNICALL NATIVE(getInterfacAddreses)(JNIEnv *env, jobject self, jobject config)
{
    return one_child(env, config, SIM_CONFIG, SIM_INTERFACE);
}

JNIEXPORT void JNICALL NATIVE(initInterface)(JNIEnv *env, jobject self, jobject usbInterface)
{
    /* the setter of numAltsetting is named getNumAltsetting(int) */
    call_int(env, usbInterface, "getNumAltsetting", 1);
}

JNIEXPORT jobject JNICALL NATIVE(getAltsettingAddresses)(JNIEnv *env, jobject self, jobject usbInterface)
{
    return one_child(env, usbInterface, SIM_INTERFACE, SIM_ALTSETTING);
}

JNIEXPORT void JNICALL NATIVE(initInterfaceDescriptor)(JNIEnv *env, jobject self, jobject altsetting)
{
    int index, sub;
    if (decode(env, altsetting, &index, &sub) != SIM_ALTSETTING) {
        return;
    }
    set_descriptor_header(env, altsetting, 9, 4);
    call_int(env, altsetting, "setBInterfaceNumber", 0);
    call_int(env, altsetting, "setBAlternateSetting", 0);
    call_int(env, altsetting, "setBNumEndpoints", NUM_ENDPOINTS);
    call_int(env, altsetting, "setBInterfaceClass", sim_device_at(index)->iclass);
    call_int(env, altsetting, "setBInterfaceSubClass", 0);
    call_int(env, altsetting, "setBInterfaceProtocol", 0);
    call_int(env, altsetting, "setIInterface", 0);
    call_int(env, altsetting, "setExtralen", 0);
}

JNIEXPORT jobject JNICALL NATIVE(getEndpointAddresses)(JNIEnv *env, jobject self, jobject altsetting)
{
    jobject list = new_list(env);
    int index, sub, i;
    if (decode(env, altsetting, &index, &sub) == SIM_ALTSETTING) {
        for (i = 0; i < NUM_ENDPOINTS; i++) {
            list_add(env, list, sim_id(env, SIM_ENDPOINT, index, i));
        }
    }
    return list;
}

JNIEXPORT void JNICALL NATIVE(initEndpointDescriptor)(JNIEnv *env, jobject self, jobject endpoint)
{
    int index, i;
    if (decode(env, endpoint, &index, &i) != SIM_ENDPOINT || i < 0 || i >= NUM_ENDPOINTS) {
        return;
    }
    set_descriptor_header(env, endpoint, 7, 5);
    call_int(env, endpoint, "setBEndpointAddress", endpointAddress[i]);
    call_int(env, endpoint, "setBmAttributes", endpointAttributes[i]);
    call_int(env, endpoint, "setWMaxPacketSize", endpointMaxPacket[i]);
    call_int(env, endpoint, "setBInterval", endpointInterval[i]);
    call_int(env, endpoint, "setBRefresh", 0);
    call_int(env, endpoint, "setBSynchAddress", 0);
}

/* The state of an open handle, or NULL with a JNIUSBException thrown. */
static handle_state *open_handle(JNIEnv *env, jobject handle)
{
    int slot, sub;
    handle_state *h = NULL;
    pthread_mutex_lock(&lock);
    if (decode(env, handle, &slot, &sub) == SIM_HANDLE && slot >= 0 && slot < handleCount
            && handles[slot].open) {
        h = &handles[slot];
    }
    pthread_mutex_unlock(&lock);
    if (h == NULL) {
        xcp_throw_usb(env, "device handle is not open", -9);
    }
    return h;
}

/* The state of an open handle whose interface is claimed and that has that endpoint. */
static handle_state *transfer_handle(JNIEnv *env, jobject handle, int endpoint)
{
    int i;
    handle_state *h = open_handle(env, handle);
    if (h == NULL) {
        return NULL;
    }
    if (!h->claimed) {
        xcp_throw_usb(env, "interface is not claimed", -1);
        return NULL;
    }
    for (i = 0; i < NUM_ENDPOINTS; i++) {
        if (endpointAddress[i] == endpoint) {
            return h;
        }
    }
    xcp_throw_usb(env, "no such endpoint", -22);
    return NULL;
}

static void read_zeros(JNIEnv *env, jbyteArray data)
{
    jsize length = (*env)->GetArrayLength(env, data);
    jbyte *zeros = calloc(length + 1, 1);
    (*env)->SetByteArrayRegion(env, data, 0, length, zeros);
    free(zeros);
}

JNIEXPORT jobject JNICALL NATIVE(open)(JNIEnv *env, jobject self, jobject device)
{
    int index, sub, slot = -1;
    jclass cls;
    if (decode(env, device, &index, &sub) != SIM_DEVICE) {
        xcp_throw_usb(env, "no such device", -19);
        return NULL;
    }
    pthread_mutex_lock(&lock);
    if (handleCount < MAX_HANDLES) {
        slot = handleCount++;
        handles[slot].device = index;
        handles[slot].open = 1;
        handles[slot].configuration = 0;
        handles[slot].claimed = 0;
    }
    pthread_mutex_unlock(&lock);
    if (slot < 0) {
        xcp_throw_usb(env, "too many open handles", -24);
        return NULL;
    }
    cls = (*env)->FindClass(env, "jp/co/beltelio/xcp/jniusb/USBDeviceHandle");
    return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "([B)V"),
            sim_id(env, SIM_HANDLE, slot, 0));
}

JNIEXPORT void JNICALL NATIVE(close)(JNIEnv *env, jobject self, jobject handle)
{
    handle_state *h = open_handle(env, handle);
    if (h != NULL) {
        h->open = 0;
        h->claimed = 0;
    }
}

JNIEXPORT void JNICALL NATIVE(reset)(JNIEnv *env, jobject self, jobject handle)
{
    handle_state *h = open_handle(env, handle);
    if (h != NULL) {
        h->configuration = 0;
        h->claimed = 0;
    }
}

JNIEXPORT void JNICALL NATIVE(setConfiguration)(JNIEnv *env, jobject self, jobject handle, jobject config)
{
    int index, sub;
    handle_state *h = open_handle(env, handle);
    if (h == NULL) {
        return;
    }
    if (decode(env, config, &index, &sub) != SIM_CONFIG || index != h->device) {
        xcp_throw_usb(env, "no such configuration", -22);
        return;
    }
    h->configuration = 1;
}

JNIEXPORT void JNICALL NATIVE(claimInterface)(JNIEnv *env, jobject self, jobject handle,
        jint interfaceNumber, jint alternate)
{
    handle_state *h = open_handle(env, handle);
    if (h == NULL) {
        return;
    }
    if (interfaceNumber != 0) {
        xcp_throw_usb(env, "no such interface", -22);
        return;
    }
    if (h->claimed) {
        xcp_throw_usb(env, "interface is already claimed", -16);
        return;
    }
    h->claimed = 1;
}

JNIEXPORT void JNICALL NATIVE(releaseInterface)(JNIEnv *env, jobject self, jobject handle, jint interfaceNumber)
{
    handle_state *h = open_handle(env, handle);
    if (h == NULL) {
        return;
    }
    if (interfaceNumber != 0 || !h->claimed) {
        xcp_throw_usb(env, "interface is not claimed", -1);
        return;
    }
    h->claimed = 0;
}

JNIEXPORT jbyteArray JNICALL NATIVE(controlMessage)(JNIEnv *env, jobject self, jobject handle, jobject request)
{
    jbyteArray data;
    jmethodID getData;
    if (open_handle(env, handle) == NULL) {
        return NULL;
    }
    if (get_int(env, request, "getBmRequestType") & 0x80) {
        /* device to host: the requested length of zeros */
        return (*env)->NewByteArray(env, get_int(env, request, "getWLength"));
    }
    getData = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, request), "getData", "()[B");
    data = (jbyteArray) (*env)->CallObjectMethod(env, request, getData);
    return data != NULL ? data : (*env)->NewByteArray(env, 0);
}

JNIEXPORT void JNICALL NATIVE(bulkWrite)(JNIEnv *env, jobject self, jobject handle, jint endpoint,
        jbyteArray data, jint timeout)
{
    transfer_handle(env, handle, endpoint);
}

JNIEXPORT void JNICALL NATIVE(bulkRead)(JNIEnv *env, jobject self, jobject handle, jint endpoint,
        jbyteArray data, jint timeout)
{
    if (transfer_handle(env, handle, endpoint) != NULL) {
        read_zeros(env, data);
    }
}

JNIEXPORT void JNICALL NATIVE(interruptRead)(JNIEnv *env, jobject self, jobject handle, jint endpoint,
        jbyteArray data, jint timeout)
{
    if (transfer_handle(env, handle, endpoint) != NULL) {
        read_zeros(env, data);
    }
}
