package jp.co.beltelio.xcp.jniusb;

public class USBEndpointDescriptor extends Descriptor {

    // for toString() setting
    private static final int INDENT_LEVEL = 6;
    
    private USBInterfaceDescriptor endpoint;

    
    private int bEndpointAddress;
    private int bmAttributes;
    private int wMaxPacketSize;
    private int bInterval;
    private int bRefresh;
    private int bSynchAddress;
    
    /**
     * Constructor.
     * @param address
     */
    public USBEndpointDescriptor(byte[] address,
            USBInterfaceDescriptor endpoint) {
        super(address);
        this.endpoint = endpoint;
    }

    /**
     * Get elements from USB device using JNI.
     */
    void init() {
        jni.initEndpointDescriptor(this);
    }

    /**
     * Make a strings by yourself.
     */
    String getElementsString(StringBuffer sb) {
        return sb.append(format("bLength", bLength)).append(
                format("bDescriptorType", bDescriptorType)).append(
                format("bEndpointAddress", USBStructPrintUtil.toHexString(bEndpointAddress))).append(
                format("bmAttributes", bmAttributes) ).append(
                format("wMaxPacketSize", USBStructPrintUtil.toHexString(wMaxPacketSize))).append(
                format("bInterval", bInterval)).append(
                format("bRefresh", bRefresh)).append(
                format("bSynchAddress", bSynchAddress)).toString();
    }

    int getIndentLevel() {
        return INDENT_LEVEL;
    }

    /**
     * Get endpoint address.
     * @return
     */
    public int getBEndpointAddress() {
        return bEndpointAddress;
    }

    /**
     * Get attributes.
     * @return
     */
    public int getBmAttributes() {
        return bmAttributes;
    }

    /**
     * Get maximum packet size this endpoint is capable of sending/receiving.
     * @return
     */
    public int getWMaxPacketSize() {
        return wMaxPacketSize;
    }

    /**
     * Get interval for polling endpoint for data transfers.
     * @return
     */
    public int getBInterval() {
        return bInterval;
    }

    /**
     * Get for audio devices only: the rate at which synchronization feedback
     * is provided.
     * @return
     */
    public int getBRefresh() {
        return bRefresh;
    }

    /**
     * Get for audio devices only: the address if the synch endpoint.
     * @return
     */
    public int getBSynchAddress() {
        return bSynchAddress;
    }

    /**
     * Set endpoint address. Used by JNI.
     */
    void setBEndpointAddress(int bEndpointAddress) {
        this.bEndpointAddress = bEndpointAddress;
    }

    /**
     * Set attributes. Used by JNI.
     */
    void setBmAttributes(int bmAttributes) {
        this.bmAttributes = bmAttributes;
    }

    /**
     * Set maximum packet size this endpoint is capable of sending/receiving.
     * Used by JNI.
     */
    void setWMaxPacketSize(int wMaxPacketSize) {
        this.wMaxPacketSize = wMaxPacketSize;
    }

    /**
     * Set interval for polling endpoint for data transfers. Used by JNI.
     */
    void setBInterval(int bInterval) {
        this.bInterval = bInterval;
    }

    /**
     * Set for audio devices only: the rate at which synchronization feedback
     * is provided. Used by JNI.
     */
    void setBRefresh(int bRefresh) {
        this.bRefresh = bRefresh;
    }

    /**
     * Set for audio devices only: the address if the synch endpoint.
     * Used by JNI.
     */
    void setBSynchAddress(int bSynchAddress) {
        this.bSynchAddress = bSynchAddress;
    }
}
