package jp.co.beltelio.xcp.jniusb;

import java.util.ArrayList;
import java.util.Iterator;

public class USBDeviceInfo extends USBStruct {

    // for toString() setting
    private static final int INDENT_LEVEL = 2;
    
    private USBBusInfo bus;
    private String filename;
    private USBDeviceDescriptor descriptor;
    private ArrayList configAddresses;// byte list
    private int devnum;
    
    
    /**
     * Constructor.
     * @param address
     */
    public USBDeviceInfo(byte[] address, USBBusInfo bus) {
        super(address);
        this.bus = bus;
    }

    /**
     * Get elements from USB device using JNI.
     */
    void init() {
        jni.initUsbDevice(this);
        
        descriptor = new USBDeviceDescriptor(this);
        configAddresses = jni.getConfigAddresses(this);
    }

    /**
     * Make a strings by yourself.
     */
    String getElementsString(StringBuffer sb) {
        sb.append(format("filename", filename)).append(
                format("USBDeviceDescriptor", "descriptor >>")).append(
                getDescriptor());
        
        for (Iterator it = getConfigurations().iterator(); it.hasNext();) {
            USBConfigDescriptor config = (USBConfigDescriptor) it.next();
            sb.append(format("USBConfigDescriptor", "config >>")).append(config);
        }

        sb.append(format("devnum", devnum));
        
        return sb.toString();

    }

    int getIndentLevel() {
        return INDENT_LEVEL;
    }
    
    /**
     * Get bus info.
     * @return bus
     */
    public USBBusInfo getBusInfo() {
    	return bus;
    }
    
    /**
     * Get filename.
     * @return filename
     */
    public String getFilename() {
        return filename;
    }

    /**
     * Get USB device's descriptor.
     * @return descriptor
     */
    public USBDeviceDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Get USB device's configuration descriptors.
     * @return configs
     */
    public ArrayList getConfigurations() {
        ArrayList configs = new ArrayList();
        for (Iterator it = configAddresses.iterator(); it.hasNext();) {
            byte[] config = (byte[]) it.next();
            configs.add(new USBConfigDescriptor(config, this));
        }
        return configs;
    }

    /**
     * Get device's number on USB bus.
     * @return devnum
     */
    public int getDevnum() {
        return devnum;
    }

    /**
     * Set filename. Used by JNI.
     */
    void setFilename(String filename) {
        this.filename = filename;
    }
    
    /**
     * Set device's descriptor. Used by JNI.
     */
    void setDescriptor(USBDeviceDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    /**
     * Set device's number on USB bus. Used by JNI.
     */
    void setDevnum(int devnum) {
        this.devnum = devnum;
    }
    
    /**
     * Set configurations. Used by JNI.
     */
    void setConfig(ArrayList configs) {
        this.configAddresses = configs;
    }
    
    public boolean equals(Object obj) {
    	if (obj == this) return true;
    	if (! (obj instanceof USBDeviceInfo)) return false;
    	
    	USBDeviceInfo dev = (USBDeviceInfo) obj;
    	return getUniqueID().equals(dev.getUniqueID());
    }
    
    public int hashCode() {
    	return getUniqueID().hashCode();
    }
    
    private String getUniqueID() {
    	return getBusInfo().getDirname() + filename;
    }
}
