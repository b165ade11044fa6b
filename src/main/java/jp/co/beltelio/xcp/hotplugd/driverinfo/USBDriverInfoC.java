/*
 * Class-code matching shared by device- and interface-level entries, whose getters supply the
 * codes. Matching compares them with the descriptor's device class, subclass and protocol,
 * treating entry subclass 0 and protocol 0xFFFF as wildcards.
 */
package jp.co.beltelio.xcp.hotplugd.driverinfo;

import java.util.Properties;

import jp.co.beltelio.xcp.hotplugd.UsbDeviceDescriptor;

public abstract class USBDriverInfoC extends USBDriverInfo {

    public USBDriverInfoC(Properties prop, String service, int index) throws USBDriverInfoException {
        super(prop,service, index);
    }

    public abstract int getKlass();

    public abstract int getSubclass();

    public abstract int getProtocol();

    public boolean match(UsbDeviceDescriptor desc) {
        // Vendor-specific class 0xFF is rejected before any comparison, even if the entry's class
        // is also 0xFF.
        if(desc.getDeviceClass() == VENDOR_SPECIFIC){
            return false;
        }

        if(desc.getDeviceClass() == getKlass() &&
                desc.getDeviceSubClass() == getSubclass() &&
                ignoreOrMatch(getProtocol(),desc.getDeviceProtocol())
        ){
            return true;
        }
        // Example: entry 0x03/0x0/0xffff matches a descriptor 03:01:02, since subclass 0 and
        // protocol 0xFFFF accept anything.
        if(desc.getDeviceClass() == getKlass() &&
                getSubclass() == NOT_SPECIFIED &&
                ignoreOrMatch(getProtocol(),desc.getDeviceProtocol())
        ){
            return true;
        }
        return false;
    }

}
