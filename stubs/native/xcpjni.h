/*
 * Helpers shared by the stand-ins for the board's native libraries
 * (jniusb, jniusbext, jni_event, jni_logmgr, jni_rsc).
 */
#ifndef XCPJNI_H
#define XCPJNI_H

#include <jni.h>

/* Prints one line through java.lang.System.out. */
void xcp_println(JNIEnv *env, const char *line);

/* Throws jp.co.beltelio.xcp.jniusb.JNIUSBException(message, errno). */
void xcp_throw_usb(JNIEnv *env, const char *message, int err);

/* Simulated USB host: one bus "001" with the devices of XCP_USB_DEVICES
 * ("vvvv:pppp:cc,..." in hex: vendor id, product id, interface class). */
#define SIM_MAX_DEVICES 16

typedef struct {
    int vendor;
    int product;
    int iclass;
} sim_device;

int sim_device_count(void);
const sim_device *sim_device_at(int index);

/* The 4-byte ids given to Java: kind, device index, sub index, 0. */
enum { SIM_BUS = 1, SIM_DEVICE, SIM_CONFIG, SIM_INTERFACE, SIM_ALTSETTING, SIM_ENDPOINT, SIM_HANDLE };

jbyteArray sim_id(JNIEnv *env, int kind, int device, int sub);
void sim_fill_id(JNIEnv *env, jbyteArray target, int kind, int device, int sub);
/* Decodes an id; returns its kind, or 0 when it is not one of ours. */
int sim_decode(JNIEnv *env, jbyteArray id, int *device, int *sub);

#endif
