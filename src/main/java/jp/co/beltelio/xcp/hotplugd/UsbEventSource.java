/*
 * Hands out USB events through poll, which takes a timeout and may throw JNIUSBException.
 */
package jp.co.beltelio.xcp.hotplugd;

import jp.co.beltelio.xcp.jniusb.JNIUSBException;

public interface UsbEventSource {
    public UsbEvent poll(long timeout) throws JNIUSBException;
}
