/*
 * Describes one reader: status, type, vendor and product IDs, and device name. All are set once by
 * the constructor and only read back, since there are no setters.
 */
package jp.co.beltelio.xcp.hotplugd;

public class ReaderInformation {
    private ReaderStatus status;
    private ReaderType readerType;
    /**
     * The IDs are stored as long, so int IDs from a UsbDeviceDescriptor widen without loss.
     */
    private long idVendor;
    private long idProduct;
    private String deviceName;

    public ReaderInformation(ReaderStatus status, ReaderType readerType, long idVendor, long idProduct, String deviceName){
        this.status = status;
        this.readerType = readerType;
        this.idVendor = idVendor;
        this.idProduct = idProduct;
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public long getIdProduct() {
        return idProduct;
    }

    public long getIdVendor() {
        return idVendor;
    }

    public ReaderType getReaderType() {
        return readerType;
    }

    public ReaderStatus getStatus() {
        return status;
    }
}
