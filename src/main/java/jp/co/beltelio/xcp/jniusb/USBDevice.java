package jp.co.beltelio.xcp.jniusb;

import java.util.ArrayList;

/**
 * Wraps one USBDeviceInfo. A null handle means not opened; open() sets it and close() sets it back
 * to null.
 */
public class USBDevice extends USBOperation {

    private final USBDeviceInfo device;
    private USBDeviceHandle handle;

    /**
     * Constructor
     * @param device
     */
    public USBDevice(USBDeviceInfo device) {
        this.device = device;
        handle = null;
    }
    
    /**
     * Get a deviceHandle.
     * @return deviceHandle.
     */
    protected USBDeviceHandle getDeviceHandle() {
        return handle;
    }
    
    /**
     * Get configurations of USB device.
     * @return
     */
    public ArrayList getConfigurations() {
        return device.getConfigurations();
    }
    
    /**
     * Get a USBInterface by USBInterfaceDescriptor.
     * @param usbIF USBInterfaceDescriptor.
     * @return USBInterface.
     */
    public USBInterface getInterface(USBInterfaceDescriptor usbIF) {
        // The handle is fetched on each call, so an interface made before open() uses the handle
        // set later.
        return new USBInterface(this, usbIF) {
            protected USBDeviceHandle getInterfaceHandle() {
                return getDeviceHandle();
            }
        };
    }
    
    /**
     * Open a connection to USB device.
     * @throws JNIUSBException 
     */
    public synchronized void open() throws JNIUSBException {
        // If the native handle is null, it is still stored before the throw, so close() can clear
        // it.
        handle = jni.open(device);
        if (handle.isNull()) throw new JNIUSBException("USBDevice could't open.");
    }
    
    /**
     * Close a connection to USB device.
     * @throws JNIUSBException 
     */
    public synchronized void close() throws JNIUSBException {
    	if (getDeviceHandle() == null)
    		throw new IllegalStateException("USBDevice was not opend.");

    	// A handle with a null native pointer from a failed open is only dropped. A live one is
    	// reset, then closed.
    	if (!handle.isNull()) {
    		// The reset means close() waits at least the 100 ms pause in reset().
    		reset();
    		jni.close(handle);        
    	}
    	handle = null;
    }
    
    /**
     * reset USB device.
     */
    public void reset() throws JNIUSBException {
    	if (getDeviceHandle() == null)
    		throw new IllegalStateException("USBDevice was not opend.");

      	jni.reset(handle);
        try {
            Utility.puts("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<< SLEEP >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
            // Waits 100 ms after the native reset. An interrupt ends the wait early and is only
            // printed.
            Thread.sleep(100);
        } catch (InterruptedException e) { e.printStackTrace(); }
    }
    
    /**
     * Set configuration of USB device.
     * @param config configuration descriptor.
     */
    public void setConfiguration(USBConfigDescriptor config) throws JNIUSBException {
    	if (getDeviceHandle() == null)
    		throw new IllegalStateException("USBDevice was not opend.");
    	// The descriptor must carry a native address before it is passed to the native call.
    	if (Pointer.isNull(config.getAddress()))
    		throw new IllegalStateException("USBDevice was not opend.");
    	 
    	jni.setConfiguration(getDeviceHandle(), config);
    }
    
    /**
     * Send a control message to USB device.
     * @param request control request.
     * @return response.
     * @throws JNIUSBException 
     */
    public byte[] controlMessage(USBDeviceRequest request) throws JNIUSBException {
        return jni.controlMessage(getDeviceHandle(),request);
    }
    
    /**
     * Get string descriptor from each index number and language id.
     * Not implemented; returns an empty string.
     * @param index Index number of the descriptor that should be retrieved.
     * @param langId Language ID of the descriptor that should be retrieved.
     * @return
     */
    public String getString(int index, int langId) {
        Utility.notImplemented();
        return "";
    }
    
    /**
     * Get string descriptor from each index number.
     * Not implemented; returns an empty string.
     * @param index Index number of the descriptor that should be retrieved.
     * @return
     */
    public String getStringSimple(int index) {
        Utility.notImplemented();
        return "";
    }
    
    /**
     * Get a descriptor. Not implemented; returns null.
     * @param type descriptorType.
     * @param index descriptorIndex.
     * @param pointer pointer inc. point data.
     * @return descriptor data.
     */
    public byte[] getDescriptor(byte type, byte index, VoidPointer pointer) {
        Utility.notImplemented();
        return null;
    }
    
    /**
     * Get a descriptor by endpoint. Not implemented; returns null.
     * @return descriptor data.
     */
    public byte[] getDescriptorByEndpoint() {
        Utility.notImplemented();
        return null;
    }
    
    /**
     * Get device infomation. Not implemented; returns an empty string.
     * @return
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        Utility.notImplemented();
        return sb.toString();
    }
    
    /**
     * Get to string USBDevice
     * @return 'idVendor:idProduct' format.
     */
    public String getName() {
        USBDeviceDescriptor desc = device.getDescriptor();
        return desc.getIdVendor() + ":" + desc.getIdProduct();
    }
    
    /**
     * Returns the same info object that was given to the constructor.
     */
    public USBDeviceInfo getInfo() {
    	return device;
    }
    
}
