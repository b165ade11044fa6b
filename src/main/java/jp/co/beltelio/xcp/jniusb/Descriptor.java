package jp.co.beltelio.xcp.jniusb;

/**
 * Fields common to all USB descriptors.
 * They have no initializer: init() fills them during the constructor of USBStruct.
 */
public abstract class Descriptor extends USBStruct {

    protected int bLength;
    protected int bDescriptorType;

    protected Descriptor(byte[] address) {
        super(address);
    }

    /**
     * Get size of this descriptor in bytes
     * @return bLength
     */
    public int getBLength() {
        return bLength;
    }

    /**
     * Get descriptor type
     * @return bDescriptorType
     */
    public int getBDescriptorType() {
        return bDescriptorType;
    }

    /**
     * Set size of this descriptor in bytes. Used by JNI.
     */
    void setBLength(int bLength) {
        this.bLength = bLength;
    }

    /**
     * Set descriptor type. Used by JNI.
     */
    void setBDescriptorType(int bDescriptorType) {
        this.bDescriptorType = bDescriptorType;
    }
}
