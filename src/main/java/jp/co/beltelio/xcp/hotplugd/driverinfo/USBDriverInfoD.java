/*
 * Device-level driver entry. It reads DeviceClass, VendorID and ProductID as required hex values,
 * and DeviceSubClass and DeviceProtocol with wildcard defaults, all under
 * TerminalFactory.<service>. at the given index. A descriptor matches by class codes through
 * USBDriverInfoC or, failing that, by exact vendor and product ID. Two entries are equal when
 * their IDs agree, which the repository and registry duplicate checks rely on.
 */
package jp.co.beltelio.xcp.hotplugd.driverinfo;

import java.util.Properties;

import jp.co.beltelio.xcp.hotplugd.UsbDeviceDescriptor;

public class USBDriverInfoD extends USBDriverInfoC {
    //デバイスクラス
    private static final String DEVICE_CLASS = "DeviceClass.";
    //デバイスサブクラスコード
    private static final String DEVICE_SUBCLASS = "DeviceSubClass.";
    //デバイスプロトコルコード
    private static final String DEVICE_PROTOCOL = "DeviceProtocol.";
    //ベンダーID
    private static final String ID_VENDOR = "VendorID.";
    //プロダクトID
    private static final String ID_PRODUCT = "ProductID.";

    //デバイスクラス
    private int klass;
    //サブクラスコード
    private int subclass;
    //プロトコルコード
    private int protocol;
    //ベンダーID
    private int idVendor;
    //プロダクトID
    private int idProduct;

    public USBDriverInfoD(Properties prop, String service, int index) throws USBDriverInfoException {
        super(prop,service, index);
        String k = prop.getProperty(TYPE+service+"."+DEVICE_CLASS+index);
        checkRequired(DEVICE_CLASS, k);
        klass = parseHexInt(k);
        // A missing subclass becomes 0x0, so any device subclass is accepted.
        String s = prop.getProperty(TYPE+service+"."+DEVICE_SUBCLASS+index,NOT_SPECIFIED_FIELD);
        subclass = parseHexInt(s);
        // A missing protocol becomes 0xffff, the wildcard.
        String p = prop.getProperty(TYPE+service+"."+DEVICE_PROTOCOL+index,NOTIFY_ALL_FIELD);
        protocol = parseHexInt(p);
        String vi = prop.getProperty(TYPE+service+"."+ID_VENDOR+index);
        checkRequired(ID_VENDOR, vi);
        idVendor = parseHexInt(vi);
        String pi = prop.getProperty(TYPE+service+"."+ID_PRODUCT+index);
        checkRequired(ID_PRODUCT, pi);
        idProduct = parseHexInt(pi);
    }
    
    /**
     * @return Returns the klass.
     */
    public int getKlass() {
        return klass;
    }
    public int getProtocol() {
        return protocol;
    }
    /**
     * @return Returns the subclass.
     */
    public int getSubclass() {
        return subclass;
    }
    /**
     * @return Returns the idVendor.
     */
    public int getIdVendor() {
        return idVendor;
    }
    /**
     * @return Returns the idProduct.
     */
    public int getIdProduct() {
        return idProduct;
    }
    
    public boolean regist(USBDriverRegistry reg) throws USBRegistrationException{
        // Passing this as USBDriverInfoD selects the device overload of bind at compile time.
        return reg.bind(this);
    }

    public boolean match(UsbDeviceDescriptor desc) {
        if(super.match(desc)) return true;
        // The ID fallback lets an entry catch a device whose class codes differ.
        if(desc.getIdProduct() == idProduct && desc.getIdVendor() == idVendor){
            return true;
        }
        return false;
    }

    /**
     * Class codes, service and name are ignored, so two services declaring the same IDs count as
     * one entry.
     */
    public boolean equals(Object obj) {
        if(obj instanceof USBDriverInfoD){
            USBDriverInfoD target = (USBDriverInfoD)obj;
            if(target.getIdProduct()==idProduct&&target.getIdVendor()==idVendor){
                return true;
            }
        }
        return false;
    }

    /**
     * Codes print in decimal without the IDs; DeviceClass 0x03 with default subclass and protocol
     * gives "Name(D)3:0:65535".
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(super.toString());
        sb.append("(D)");
        sb.append(klass);sb.append(":");
        sb.append(subclass);sb.append(":");
        sb.append(protocol);
        return sb.toString();
    }
}
