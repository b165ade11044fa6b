package jp.co.beltelio.xcp.jniusb;

public class USBDeviceDescriptor extends Descriptor {

    private static final int INDENT_LEVEL = 3;
    private USBDeviceInfo device;
    private int bcdUSB;
    private int bDeviceClass;
    private int bDeviceSubClass;
    private int bDeviceProtocol;
    private int bMaxPacketSize0;
    private int idVendor;
    private int idProduct;
    private int bcdDevice;
    private int iManufacturer;
    private int iProduct;
    private int iSerialNumber;
    private int bNumConfigurations;

    /**
     * Constructor.
     */
    public USBDeviceDescriptor(USBDeviceInfo device) {
        super(device.getAddress());
        this.device = device;
    }

    /**
     * Get elements from USB device using JNI.
     */
    void init() {
        jni.initDeviceDescriptor(this);
    }

    /**
     * Make a strings by yourself.
     */
    String getElementsString(StringBuffer sb) {
        return sb.append(format("bLength", bLength)).append(
                format("bDescriptorType", bDescriptorType)).append(
                format("bcdUSB", bcdUSB)).append(
                format("bDeviceClass", bDeviceClass)).append(
                format("bDeviceSubClass", bDeviceSubClass)).append(
                format("bDeviceProtocol", bDeviceProtocol)).append(
                format("bMaxPacketSize0", bMaxPacketSize0)).append(
                format("idVendor", USBStructPrintUtil.toHexString(getIdVendor()))).append(
                format("idProduct", USBStructPrintUtil.toHexString(getIdProduct()))).append(
                format("bcdDevice", bcdDevice)).append(
                format("iManufacturer", iManufacturer)).append(
                format("iProduct", USBStructPrintUtil.toHexString(getIProduct()))).append(
                format("iSerialNumber", iSerialNumber)).append(
                format("bNumConfigurations", bNumConfigurations)).toString(); 
    }

    int getIndentLevel() {
        return INDENT_LEVEL;
    }

    /**
     * Get BCD specification version number
     * @return bcdUSB
     */
    public int getBcdUSB() {
        return bcdUSB;
    }

    /**
     * Get USB-IF assigned class for this device
     * @return bDeviceClass
     */
    public int getBDeviceClass() {
        return bDeviceClass;
    }

    /**
     * Get USB-IF assigned subclass for this device
     * @return bDeviceSubClass
     */
    public int getBDeviceSubClass() {
        return bDeviceSubClass;
    }

    /**
     * Get USB-IF assigned protocol for this device
     * @return bDeviceProtocol
     */
    public int getBDeviceProtocol() {
        return bDeviceProtocol;
    }

    /**
     * Get 0 endoint maximum packet size
     * @return bMaxPacketSize0
     */
    public int getBMaxPacketSize0() {
        return bMaxPacketSize0;
    }

    /**
     * Get USB-IF Vendor ID
     * @return idVendor
     */
    public int getIdVendor() {
        return idVendor;
    }

    /**
     * Get USB-IF Product ID
     * @return idProduct
     */
    public int getIdProduct() {
        return idProduct;
    }

    /**
     * Get Device release number
     * @return bcdDevice
     */
    public int getBcdDevice() {
        return bcdDevice;
    }

    /**
     * Get index of manufacturer string descriptor
     * @return iManufacturer
     */
    public int getIManufacturer() {
        return iManufacturer;
    }

    /**
     * Get index of product string descriptor
     * @return iProduct
     */
    public int getIProduct() {
        return iProduct;
    }

    /**
     * Get index of serial number string descriptor
     * @return iSerialNumber
     */
    public int getISerialNumber() {
        return iSerialNumber;
    }

    /**
     * Get number of possible configurations
     * @return bNumConfigurations
     */
    public int getBNumConfigurations() {
        return bNumConfigurations;
    }

    /**
     * Set BCD specification version number. Used by JNI.
     */
    void setBcdUSB(int bcdUSB) {
        this.bcdUSB = bcdUSB;
    }

    /**
     * Set USB-IF assigned class for this device. Used by JNI.
     */
    void setBDeviceClass(int bDeviceClass) {
        this.bDeviceClass = bDeviceClass;
    }

    /**
     * Set USB-IF assigned subclass for this device. Used by JNI.
     */
    void setBDeviceSubClass(int bDeviceSubClass) {
        this.bDeviceSubClass = bDeviceSubClass;
    }

    /**
     * Set USB-IF assigned protocol for this device. Used by JNI.
     */
    void setBDeviceProtocol(int bDeviceProtocol) {
        this.bDeviceProtocol = bDeviceProtocol;
    }

    /**
     * Set 0 endoint maximum packet size. Used by JNI.
     */
    void setBMaxPacketSize0(int bMaxPacketSize0) {
        this.bMaxPacketSize0 = bMaxPacketSize0;
    }

    /**
     * Set USB-IF vendor ID. Used by JNI.
     */
    void setIdVendor(int idVendor) {
        this.idVendor = idVendor;
    }

    /**
     * Set USB-IF product ID. Used by JNI.
     */
    void setIdProduct(int idProduct) {
        this.idProduct = idProduct;
    }

    /**
     * Set Device release number. Used by JNI.
     */
    void setBcdDevice(int bcdDevice) {
        this.bcdDevice = bcdDevice;
    }

    /**
     * Set index of manufacturer string descriptor. Used by JNI.
     */
    void setIManufacturer(int iManufacturer) {
        this.iManufacturer = iManufacturer;
    }

    /**
     * Set index of product string descriptor. Used by JNI.
     */
    void setIProduct(int iProduct) {
        this.iProduct = iProduct;
    }

    /**
     * Set index of serial number string descriptor. Used by JNI.
     */
    void setISerialNumber(int iSerialNumber) {
        this.iSerialNumber = iSerialNumber;
    }

    /**
     * Set number of possible configurations. Used by JNI.
     */
    void setBNumConfigurations(int bNumConfigurations) {
        this.bNumConfigurations = bNumConfigurations;
    }
}
