package jp.co.beltelio.xcp.jniusb;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class USBInterface extends USBOperation {

    private final USBDevice            device;
    private final USBInterfaceDescriptor altsetting;

    USBInterface(USBDevice device, USBInterfaceDescriptor altsetting) {
        this.device     = device;
        this.altsetting = altsetting;
    }

    protected abstract USBDeviceHandle getInterfaceHandle();

    /**
     * Get the first endpoint.
     * @return USBEndpoint
     */
    public USBEndpoint getEndpoint() {
    	return getEndpoint(0);
    }
    
    /**
     * Get an endpoint by index.
     * @return USBEndpoint
     */
    public USBEndpoint getEndpoint(int index) {
        ArrayList endpoints = altsetting.getEndpoints();
        return new USBEndpoint(this, (USBEndpointDescriptor) endpoints.get(index)) {
            protected USBDeviceHandle getEndpointHandle() { return getInterfaceHandle(); }
        };
    }
    
    public ArrayList getEndpoints() {
    	ArrayList result = new ArrayList();
    	ArrayList endpoints = altsetting.getEndpoints();
    	for (Iterator it = endpoints.iterator(); it.hasNext();) {
            USBEndpointDescriptor ep = (USBEndpointDescriptor) it.next();
    		result.add(new USBEndpoint(this, ep) {
    			protected USBDeviceHandle getEndpointHandle() { return getInterfaceHandle(); }
    		});
        }
   
    	return result;
    }
    
    /**
     * Attempts to claim for exclusive access on this interface
     * @throws JNIUSBException when the claim is unsuccessful
     */
    public void claimInterface() throws JNIUSBException {
        jni.claimInterface(getInterfaceHandle(),
                           altsetting.getBInterfaceNumber(),
                           altsetting.getBAlternateSetting());
    }

    /**
     * Releases an interface previously claimed with claimInterface
     */
    public void releaseInterface() throws JNIUSBException {
        jni.releaseInterface(getInterfaceHandle(), altsetting.getBInterfaceNumber());
    }

    /**
     * Get an usb device.
     * @return USBDevice
     */
    public USBDevice getUSBDevice() {
        return device;
    }

    /**
     * Get an interface descriptor.
     * @return ifDescriptor
     */
    public USBInterfaceDescriptor getDescriptor() {
        return altsetting;
    }
}
