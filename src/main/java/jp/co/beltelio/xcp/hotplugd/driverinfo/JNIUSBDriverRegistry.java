/*
 * Registers USB driver descriptions with the native device search list. Each bind overload turns
 * one kind of driver info into a USBSearchDevice filter and adds it through the static
 * USBSearchDeviceList.addDevice. Native JNIUSBException failures are wrapped in
 * USBRegistrationException, so callers only ever catch the registry's own exception type. Each
 * overload returns true whenever addDevice does not throw.
 */
package jp.co.beltelio.xcp.hotplugd.driverinfo;

import jp.co.beltelio.xcp.jniusb.JNIUSBException;
import jp.co.beltelio.xcp.jniusb.USBSearchDevice;
import jp.co.beltelio.xcp.jniusb.USBSearchDeviceList;

public class JNIUSBDriverRegistry implements USBDriverRegistry {
    /**
     * Passed as the last constructor argument by every overload, and also as the protocol in the
     * vendor-only overload.
     */
    private static int NOTIFY_ALL = 0xFFFF;

    private static int VENDOR_SPECIFIC = 0x00FF;
    private static int UNSPECIFIED = 0x0000;

    public boolean bind(USBDriverInfoD info) throws USBRegistrationException {

        USBSearchDevice search = new USBSearchDevice(
                info.getKlass(),
                info.getSubclass(),
                info.getProtocol(),
                info.getIdVendor(),                
                info.getIdProduct(),
                NOTIFY_ALL);

        try {
            USBSearchDeviceList.addDevice(search);
        } catch (JNIUSBException e) {
            throw new USBRegistrationException(e);
        }

        return true;
    }

    public boolean bind(USBDriverInfoI info) throws USBRegistrationException {

        USBSearchDevice search = new USBSearchDevice(
                info.getKlass(),
                info.getSubclass(),
                info.getProtocol(),
                info.getIdVendor(),
                info.getIdProduct(),
                NOTIFY_ALL);

        try {
            USBSearchDeviceList.addDevice(search);
        } catch (JNIUSBException e) {
            throw new USBRegistrationException(e);
        }

        return true;
    }

    public boolean bind(USBDriverInfoV info) throws USBRegistrationException {

        // Class, subclass and protocol are fixed to VENDOR_SPECIFIC, UNSPECIFIED and NOTIFY_ALL,
        // so only the vendor and product ids come from info.
        USBSearchDevice search = new USBSearchDevice(
                VENDOR_SPECIFIC,
                UNSPECIFIED,
                NOTIFY_ALL,
                info.getIdVendor(),
                info.getIdProduct(),
                NOTIFY_ALL);

        try {
            USBSearchDeviceList.addDevice(search);
        } catch (JNIUSBException e) {
            throw new USBRegistrationException(e);
        }

        return true;
    }

}
