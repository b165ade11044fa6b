/*
 * Holds USB device descriptor fields fixed at construction and returns each one from its matching
 * UsbDeviceDescriptor getter. No setters exist, so the values never change.
 */
package jp.co.beltelio.xcp.hotplugd;

public class MockUsbDeviceDescriptor implements UsbDeviceDescriptor {
    private int bDeviceClass;
    private int bDeviceSubClass;
    private int bDeviceProtocol;
    private int idVendor;
    private int idProduct;
    private int bcdDevice;
    
    /**
     * Arguments follow descriptor order: class, subclass, protocol, vendor ID, product ID,
     * bcdDevice. The ints are stored exactly as passed, with no range check against the USB field
     * widths.
     */
    public MockUsbDeviceDescriptor(int bDeviceClass, int bDeviceSubClass, int bDeviceProtocol, int idVendor, int idProduct, int bcdDevice){
        this.bDeviceClass = bDeviceClass;
        this.bDeviceSubClass = bDeviceSubClass;
        this.bDeviceProtocol = bDeviceProtocol;
        this.idVendor = idVendor;
        this.idProduct = idProduct;
        this.bcdDevice = bcdDevice;
    }

    public int getDeviceClass() {
        return bDeviceClass;
    }

    public int getDeviceProtocol() {
        return bDeviceProtocol;
    }

    public int getDeviceSubClass() {
        return bDeviceSubClass;
    }

    public int getIdProduct() {
        return idProduct;
    }

    public int getIdVendor() {
        return idVendor;
    }

    public int getBcdDevice() {
        return bcdDevice;
    }    
}
