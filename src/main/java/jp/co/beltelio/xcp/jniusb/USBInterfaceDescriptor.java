package jp.co.beltelio.xcp.jniusb;

import java.util.ArrayList;
import java.util.Iterator;

public class USBInterfaceDescriptor extends Descriptor {

    // for toString() setting
    private static final int INDENT_LEVEL = 5;

    private USBInterfaceInfo usbInterface;
    private int bInterfaceNumber;
    private int bAlternateSetting;
    private int bNumEndpoints;
    private int bInterfaceClass;
    private int bInterfaceSubClass;
    private int bInterfaceProtocol;
    private int iInterface;
    private ArrayList endpointAddresses;// byte list
    private byte[] extra;
    private int extralen;
    private byte[] extraEntity;
    
    /**
     * Constructor.
     * @param address
     */
    public USBInterfaceDescriptor(byte[] address, USBInterfaceInfo usbInterface) {
        super(address);
        this.usbInterface = usbInterface;
    }
    
    /**
     * Get elements from USB device using JNI.
     */
    void init() {
        jni.initInterfaceDescriptor(this);
        endpointAddresses = jni.getEndpointAddresses(this);
    }

    /**
     * Make a strings by yourself.
     */
    String getElementsString(StringBuffer sb) {
        sb.append(format("bLength", bLength)).append(
                format("bDescriptorType", bDescriptorType)).append(
                format("bInterfaceNumber", bInterfaceNumber)).append(
                format("bAlternateSetting", bAlternateSetting)).append(
                format("bNumEndpoints", bNumEndpoints)).append(
                format("bInterfaceClass", bInterfaceClass)).append(
                format("bInterfaceSubClass", bInterfaceSubClass)).append(
                format("bInterfaceProtocol", bInterfaceProtocol)).append(
                format("iInterface", iInterface)).append(
                format("extra", Utility.to_s(extra))).append(
                format("extralen", extralen)).append(
                format("extra entity", Utility.to_s(extraEntity)));
        
        for (Iterator it = getEndpoints().iterator(); it.hasNext();) {
            USBEndpointDescriptor endpoint = (USBEndpointDescriptor) it.next();
            sb.append(format("USBEndpointDescriptor", "endpoint >>")).append(endpoint);
        }
        
        return sb.toString();
    }

    int getIndentLevel() {
        return INDENT_LEVEL;
    }

    /**
     * Get interface number
     * @return bInterfaceNumber
     */
    public int getBInterfaceNumber() {
        return bInterfaceNumber;
    }

    
    /**
     * Get alternate setting number
     * @return bAlternateSetting
     */
    public int getBAlternateSetting() {
        return bAlternateSetting;
    }

    
    /**
     * Get number of endpoints used by this interface (excluding the control endpoint)
     * @return bNumEndpoints
     */
    public int getBNumEndpoints() {
        return bNumEndpoints;
    }

    
    /**
     * Get USB-IF assigned class
     * @return bInterfaceClass
     */
    public int getBInterfaceClass() {
        return bInterfaceClass;
    }

    
    /**
     * Get USB-IF assigned subclass
     * @return bInterfaceSubClass
     */
    public int getBInterfaceSubClass() {
        return bInterfaceSubClass;
    }

    
    /**
     * Get USB-IF assigned protocol
     * @return bInterfaceProtocol
     */
    public int getBInterfaceProtocol() {
        return bInterfaceProtocol;
    }

    
    /**
     * Get Index of interface description string descriptor
     * @return iInterface
     */
    public int getIInterface() {
        return iInterface;
    }

    
    /**
     * Get endpoint descriptor list.
     * @return endpoints
     */
    public ArrayList getEndpoints() {
        ArrayList endpoints = new ArrayList();
        for (Iterator it = endpointAddresses.iterator(); it.hasNext();) {
            byte[] address = (byte[]) it.next();
            endpoints.add(new USBEndpointDescriptor(address, this));
        }
        return endpoints;
    }

    
    /**
     * Extra descriptors. If libusb does not understand an interface, it
     * will store the rest of the interface descriptor here.
     * @return extra data.
     */
    public byte[] getExtra() {
        return extra;
    }

    
    /**
     * Get length of extra descriptors (if any).
     * @return extralen.
     */
    public int getExtralen() {
        return extralen;
    }

    
    /**
     * Get extra entity
     * @return
     */
    public byte[] getExtraEntity() {
        return extraEntity;
    }

    
    /**
     * Set interface number. Used by JNI.
     */
    void setBInterfaceNumber(int bInterfaceNumber) {
        this.bInterfaceNumber = bInterfaceNumber;
    }


    /**
     * Set alternate setting number. Used by JNI.
     */
    void setBAlternateSetting(int bAlternateSetting) {
        this.bAlternateSetting = bAlternateSetting;
    }


    /**
     * Set number of endpoints used by this interface (excluding the control endpoint)
     * Used by JNI.
     */
    void setBNumEndpoints(int bNumEndpoints) {
        this.bNumEndpoints = bNumEndpoints;
    }


    /**
     * Set class
     * Used by JNI.
     */
    void setBInterfaceClass(int bInterfaceClass) {
        this.bInterfaceClass = bInterfaceClass;
    }


    /**
     * Set subclass
     * Used by JNI.
     */
    void setBInterfaceSubClass(int bInterfaceSubClass) {
        this.bInterfaceSubClass = bInterfaceSubClass;
    }


    /**
     * Set USB-IF assigned protocol
     * Used by JNI.
     */
    void setBInterfaceProtocol(int bInterfaceProtocol) {
        this.bInterfaceProtocol = bInterfaceProtocol;
    }


    /**
     * Set index of interface description string descriptor
     * Used by JNI.
     */
    void setIInterface(int iInterface) {
        this.iInterface = iInterface;
    }


    /**
     * Set endpoint descriptors. Used by JNI.
     */
    void setEndpoints(ArrayList endpoints) {
        this.endpointAddresses = endpoints;
    }


    /**
     * Extra descriptors. Used by JNI.
     */
    void setExtra(byte[] extra) {
        this.extra = extra;
    }


    /**
     * Set length of extra descriptors. Used by JNI.
     */
    void setExtralen(int extralen) {
        this.extralen = extralen;
    }

    /**
     * Get usbInterface (usbConfig/usbDevice/usbBus group)
     * @return
     */
    public USBInterfaceInfo getUsbInterface() {
        return usbInterface;
    }

}
