/*
 * Driver entry identified only by vendor and product ID, both required hex values read after the
 * base fields. It matches a descriptor solely on those IDs, ignoring class codes, and registers
 * through the vendor overload of bind. Equality also compares just the two IDs, among
 * USBDriverInfoV entries only.
 */
package jp.co.beltelio.xcp.hotplugd.driverinfo;

import java.util.Properties;

import jp.co.beltelio.xcp.hotplugd.UsbDeviceDescriptor;

public class USBDriverInfoV extends USBDriverInfo {
    //ベンダーID
    private static final String ID_VENDOR = "VendorID.";
    //プロダクトID
    private static final String ID_PRODUCT = "ProductID.";

    /**
     * Package-private so that equals reads another entry's IDs directly.
     */
    int idVendor;
    int idProduct;

    public USBDriverInfoV(Properties prop, String service, int index) throws USBDriverInfoException {
        super(prop,service, index);

        String vi = prop.getProperty(TYPE+service+"."+ID_VENDOR+index);
        checkRequired(ID_VENDOR, vi);
        idVendor = parseHexInt(vi);
        String pi = prop.getProperty(TYPE+service+"."+ID_PRODUCT+index);
        checkRequired(ID_PRODUCT, pi);
        this.idProduct = parseHexInt(pi);
    }
    
    /**
     * @return Returns the idProduct.
     */
    public int getIdProduct() {
        return idProduct;
    }
    /**
     * @return Returns the idVendor.
     */
    public int getIdVendor() {
        return idVendor;
    }
    
    public boolean regist(USBDriverRegistry reg) throws USBRegistrationException{
        return reg.bind(this);
    }

    public boolean match(UsbDeviceDescriptor desc) {
    	return desc.getIdProduct() == idProduct && desc.getIdVendor() == idVendor ;
    }
    
    public boolean equals(Object obj) {
        if(obj instanceof USBDriverInfoV){
            USBDriverInfoV d = (USBDriverInfoV)obj;
            return d.idProduct == idProduct && d.idVendor == idVendor;
        }
        return false;
    }

    /**
     * IDs print in decimal: VendorID 0x0a and ProductID 0x10 give "Name(V)10:16".
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(super.toString());
        sb.append("(V)");
        sb.append(idVendor);sb.append(":");
        sb.append(idProduct);
        return sb.toString();
    }
}
