package jp.co.beltelio.xcp.jniusb;

public abstract class USBEndpoint extends USBOperation {

    private static final int TIMEOUT = 0;

    private final USBInterface usbif;
    private final USBEndpointDescriptor endpoint;

    USBEndpoint(USBInterface usbif, USBEndpointDescriptor endpoint) {
        this.usbif = usbif;
        this.endpoint = endpoint;
    }

    protected abstract USBDeviceHandle getEndpointHandle();

    /**
     * Write data to USB device through a interface's BULK endpoint.
     * @param data Data to write.
     * @throws JNIUSBException 
     */
    public void bulkWrite(byte[] data) throws JNIUSBException {
        bulkWrite(data, TIMEOUT);
    }

    /**
     * Write data to USB device through a interface's BULK endpoint.
     * @param data Data to write.
     * @param timeout Timeout value.
     * @throws JNIUSBException 
     */
    public void bulkWrite(byte[] data, int timeout) throws JNIUSBException {
        jni.bulkWrite(getEndpointHandle(), endpoint.getBEndpointAddress(), data, timeout);
    }

    /**
     * Read data from USB device through a interface's BULK endpoint.
     * @param data Buffer to read into.
     * @throws JNIUSBException 
     */
    public void bulkRead(byte[] data) throws JNIUSBException {
        bulkRead(data, TIMEOUT);
    }

    /**
     * Read data from USB device through a interface's BULK endpoint.
     * @param data Buffer to read into.
     * @param timeout Timeout value.
     * @throws JNIUSBException 
     */
    public void bulkRead(byte[] data, int timeout) throws JNIUSBException {
        jni.bulkRead(getEndpointHandle(), endpoint.getBEndpointAddress(), data, timeout);
    }

    /**
     * Read data from USB device through a interface's INTERRUPT endpoint.
     * @param data Buffer to read into.
     * @throws JNIUSBException 
     */
    public void interruptRead(byte[] data) throws JNIUSBException {
        interruptRead(data, TIMEOUT);
    }

    /**
     * Read data from USB device through a interface's INTERRUPT endpoint.
     * @param data Buffer to read into.
     * @param timeout Timeout value.
     * @throws JNIUSBException 
     */
    public void interruptRead(byte[] data, int timeout) throws JNIUSBException {
        jni.interruptRead(getEndpointHandle(), endpoint.getBEndpointAddress(), data, timeout);
    }

    /**
     * Get an interface.
     * @return USBInterface
     */
    public USBInterface getUSBInterface() {
        return usbif;
    }
    
    /**
     * Get an endpoint descriptor.
     * @return USBEndpointDescriptor
     */
    public USBEndpointDescriptor getDescriptor() {
        return endpoint;
    }
    
    /**
     * Get to String of USB endpoint
     * @return
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Handle: ").append(getEndpointHandle()).append(", ");
        sb.append("Address: ").append(endpoint.getBEndpointAddress());
        return sb.toString();
    }
}
