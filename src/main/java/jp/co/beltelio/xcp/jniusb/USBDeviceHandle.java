package jp.co.beltelio.xcp.jniusb;

/**
 * Pointer to libusb's device handle.
 */
public class USBDeviceHandle extends Pointer {

    public USBDeviceHandle(byte[] address) {
        super(address);
    }
}
