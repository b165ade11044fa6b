package jp.co.beltelio.xcp.jniusb;

public class USBEvent {

    public static final byte USB_EVENT_TYPE_DETACH = 0x00;
    public static final byte USB_EVENT_TYPE_ATTACH = 0x01;
    
    private byte type;
    private USBDeviceInfo deviceInfo;
    
    public USBEvent(byte type, USBDeviceInfo deviceInfo) {
        this.type = type;
        this.deviceInfo = deviceInfo;
    }
    
    /**
     * Get USB event type.
     * @return type
     */
    public byte getType() {
        return type;
    }
    
    /**
     * Get USB device infomation.
     * @return deviceInfo
     */
    public USBDeviceInfo getUSBDeviceInfo() {
        return deviceInfo;
    }
}
