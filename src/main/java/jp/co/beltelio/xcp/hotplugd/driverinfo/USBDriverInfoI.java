/*
 * Interface-level driver entry. It reads InterfaceClass, VendorID and ProductID as required hex
 * values, and InterfaceSubClass and InterfaceProtocol with defaults 0x0 and 0xffff. Matching is
 * inherited from USBDriverInfoC, which compares these codes with the descriptor's device class,
 * subclass and protocol, and falls back to exact vendor and product ID. Equality uses only the two
 * IDs and only among USBDriverInfoI entries.
 */
package jp.co.beltelio.xcp.hotplugd.driverinfo;

import java.util.Properties;

import jp.co.beltelio.xcp.hotplugd.UsbDeviceDescriptor;

public class USBDriverInfoI extends USBDriverInfoC {
    //インターフェースクラス
    private static final String INTERFACE_CLASS = "InterfaceClass.";
    //サブクラスコード
    private static final String INTERFACE_SUBCLASS = "InterfaceSubClass.";
    //プロトコルコード
    private static final String INTERFACE_PROTOCOL = "InterfaceProtocol.";
    //ベンダーID
    private static final String ID_VENDOR = "VendorID.";
    //プロダクトID
    private static final String ID_PRODUCT = "ProductID.";

    //インターフェースクラス
    private int klass;
    //サブクラスコード
    private int subclass;
    //プロトコルコード
    private int protocol;
    //ベンダーID
    private int idVendor;
    //プロダクトID
    private int idProduct;

    public USBDriverInfoI(Properties prop, String service, int index) throws USBDriverInfoException {
        super(prop,service, index);

        // The repository builds this entry only when no DeviceClass key exists at this index, so
        // interface keys are read only for such indices.
        String k = prop.getProperty(TYPE+service+"."+INTERFACE_CLASS+index);
        checkRequired(INTERFACE_CLASS, k);
        klass = parseHexInt(k);
        // A missing subclass becomes 0x0, which USBDriverInfoC treats as any subclass.
        String s = prop.getProperty(TYPE+service+"."+INTERFACE_SUBCLASS+index,NOT_SPECIFIED_FIELD);
        subclass = parseHexInt(s);
        // A missing protocol becomes 0xffff, the wildcard in ignoreOrMatch.
        String p = prop.getProperty(TYPE+service+"."+INTERFACE_PROTOCOL+index,NOTIFY_ALL_FIELD);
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
        // The static type USBDriverInfoI picks the interface overload of bind.
        return reg.bind(this);
    }

    public boolean match(UsbDeviceDescriptor desc) {
        if(super.match(desc)) return true;
        // Fallback when class codes do not match: the entry still claims a device with its exact
        // IDs.
        if(desc.getIdProduct() == idProduct && desc.getIdVendor() == idVendor){
            return true;
        }
        return false;
    }

    /**
     * A D entry with the same IDs is never equal to this one, since only USBDriverInfoI is
     * accepted.
     */
    public boolean equals(Object obj) {
        if(obj instanceof USBDriverInfoI){
            USBDriverInfoI target = (USBDriverInfoI)obj;
            if(target.getIdProduct()==idProduct&&target.getIdVendor()==idVendor){
                return true;
            }
        }
        return false;
    }

    /**
     * All five values print in decimal, so VendorID 0x04b8 appears as 1208.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(super.toString());
        sb.append("(I)");
        sb.append(klass);sb.append(":");
        sb.append(subclass);sb.append(":");
        sb.append(protocol);sb.append(":");
        sb.append(idVendor);sb.append(":");
        sb.append(idProduct);
        return sb.toString();
    }

}
