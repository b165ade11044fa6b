/*
 * Holds a list of USB device entries plus a required algorithm name, read from a Properties set or
 * added one at a time. The constructor reads indexed keys (TerminalFactory.*.0, .1, ...) until an
 * index lacks a required key, and rejects duplicates. Callers query the list with isSupported or
 * check it against another bundle. UsbEntry equality and hashing use only vendor and product id,
 * so entries that differ in class, protocol or friendly name still count as duplicates.
 */
package jp.co.beltelio.xcp.hotplugd;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class USBRegistBundle {
    private static final String FRIENDLY_NAME_PREFIX = "TerminalFactory.FriendlyName.";
    private static final String DEVICE_CLASS_PREFIX = "TerminalFactory.DeviceClass.";
    private static final String DEVICE_SUBCLASS_PREFIX = "TerminalFactory.DeviceSubClass.";
    private static final String DEVICE_PROTOCOL_PREFIX = "TerminalFactory.DeviceProtocol.";
    private static final String INTERFACE_CLASS_PREFIX = "TerminalFactory.InterfaceClass.";
    private static final String INTERFACE_SUBCLASS_PREFIX = "TerminalFactory.InterfaceSubClass.";
    private static final String INTERFACE_PROTOCOL_PREFIX = "TerminalFactory.InterfaceProtocol.";
    private static final String BCD_DEVICE_PREFIX = "TerminalFactory.bcdDevice.";
    private static final String VENDOR_ID_PREFIX = "TerminalFactory.VendorID.";
    private static final String PRODUCT_ID_PREFIX = "TerminalFactory.ProductID.";
    private static final String ALGORITHM_KEY = "TerminalFactory.Algorithm";
    
    /**
     * This literal value maps the device protocol, bcdDevice and interface protocol fields to
     * NOTIFY_ALL (0xFFFF = 65535).
     */
    private static final String UNUSED = "unused";
    
    public static final int NOTIFY_ALL = 0xFFFF;
    
    private List entries = new ArrayList();
    private String algorithm;

    /**
     * A missing key raises IllegalArgumentException, which returns null and ends the scan.
     * NumberFormatException is a subclass of IllegalArgumentException, so it must be caught first;
     * it is rethrown, and a malformed number aborts the whole load.
     */
    private static UsbEntry loadEntry(Properties properties, int i){
        try {
            return new UsbEntry(properties, i);
        } catch (NumberFormatException e) {
            throw e;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
    
    /**
     * For example, if indices 0 and 1 are complete but index 2 lacks its ProductID, two entries
     * load; any later indices after such a gap are ignored. A missing algorithm throws before any
     * entry is read.
     */
    public USBRegistBundle(Properties properties) throws IllegalArgumentException {
        algorithm = properties.getProperty(ALGORITHM_KEY);
        checkAlgorithm(algorithm);
        
        int i = 0;
        UsbEntry entry;
        while((entry = loadEntry(properties, i)) != null){
            // contains relies on UsbEntry.equals, so the same vendor and product at two indices is
            // rejected even if the other fields differ.
            if(entries.contains(entry)){
                throw new IllegalArgumentException("Dulplicate entry.");
            }else{
                entries.add(entry);
            }
            i++;
        }
    }
	
    public UsbEntry[] entries(){
	    // Builds a new array on each call, so changing the array does not affect the bundle.
	    return (UsbEntry[])entries.toArray(new UsbEntry[0]);
	}
	
    /**
     * Leaves algorithm null and the list empty; entries come only from addEntry.
     */
    public USBRegistBundle() {
        
    }
    
    private static void checkAlgorithm(String algorithm){
        if(algorithm == null){
            throw new IllegalArgumentException("Algorithm must be specified");
        }
    }
    
    public int size(){
        return entries.size();
    }
    
    public String getAlgorithm(){
	    return algorithm;
	}

	/**
	 * Returns false and leaves the list unchanged when the vendor and product pair already exists.
	 * A new entry has all class, protocol and bcd fields set to 0.
	 */
	public boolean addEntry(long idVendor, long idProduct, String friendlyName) {
	    UsbEntry target = new UsbEntry(idVendor, idProduct);
	    for(Iterator i = entries.iterator(); i.hasNext(); ){
	        UsbEntry usbEntry = (UsbEntry)i.next();
	        if(usbEntry.equals(target)){
		        System.out.println("Duplicate."+ target.toString());
		        return false;
		    }
	    }
		target.friendlyName = friendlyName;
		entries.add(target);
		return true;
    }

    /**
     * Stops at the first entry of the other bundle found here, by vendor and product id.
     */
    public boolean hasDuplicateEntry(USBRegistBundle bundle) {
        for(Iterator i = bundle.entries.iterator(); i.hasNext(); ){
            UsbEntry target = (UsbEntry)i.next();
            if(entries.contains(target)){
                System.out.println("Dupliate!" + target);
                return true;
            }
        }
        return false;
	}
	
	/**
	 * Builds a probe entry just for the vendor and product comparison done by equals.
	 */
	public boolean isSupported(long idVendor, long idProduct) {
		return entries.contains(new UsbEntry(idVendor, idProduct));
	}
    
	public static class UsbEntry{
	    private MockUsbDeviceDescriptor deviceDescriptor;
	    private UsbInterfaceDescriptor interfaceDescriptor;
	    private String friendlyName;
	    
	    /**
	     * The ids are narrowed from long to int; every other descriptor field is 0.
	     */
	    public UsbEntry(long idVendor, long idProduct){
	        deviceDescriptor = new MockUsbDeviceDescriptor(0, 0, 0, (int)idVendor, (int)idProduct, 0);
	        interfaceDescriptor = new UsbInterfaceDescriptor(0, 0, 0);
	        friendlyName = null;
	    }
	    	    	    
	    /**
	     * Every descriptor key for index i must be present, or parsing throws
	     * IllegalArgumentException; the friendly name alone may be absent and stay null.
	     */
	    public UsbEntry(Properties properties, int i){
	        friendlyName = properties.getProperty(FRIENDLY_NAME_PREFIX + i);
	        
	        //Device Descriptor
	        String deviceClass = properties.getProperty(DEVICE_CLASS_PREFIX + i);
	        String deviceSubClass = properties.getProperty(DEVICE_SUBCLASS_PREFIX + i);
	        String deviceProtocol = properties.getProperty(DEVICE_PROTOCOL_PREFIX + i);
	        String idVendor = properties.getProperty(VENDOR_ID_PREFIX + i);
	        String idProduct = properties.getProperty(PRODUCT_ID_PREFIX + i);
	        String bcdDevice = properties.getProperty(BCD_DEVICE_PREFIX + i);
	        deviceDescriptor = new MockUsbDeviceDescriptor(parseNumber(deviceClass),
	                                 parseNumber(deviceSubClass),
	                                 parseNumberAllowAll(deviceProtocol),
	                                 parseNumber(idVendor),
	                                 parseNumber(idProduct),
	                                 parseNumberAllowAll(bcdDevice));
	        
	        //Interface Descriptor.
	        String interfaceClass = properties.getProperty(INTERFACE_CLASS_PREFIX + i);
	        String interfaceSubClass = properties.getProperty(INTERFACE_SUBCLASS_PREFIX + i);
	        String interfaceProtocol = properties.getProperty(INTERFACE_PROTOCOL_PREFIX + i);
	        interfaceDescriptor = new UsbInterfaceDescriptor(parseNumber(interfaceClass),
	                                 parseNumber(interfaceSubClass),
	                                 parseNumberAllowAll(interfaceProtocol));
	    }

	    /**
	     * Reached from parseNumber only after the "0x" check: "0x1A" gives 26. "0x" alone or a
	     * value above Integer.MAX_VALUE such as "0xFFFFFFFF" throws NumberFormatException.
	     */
	    private static int parseHexInt(String number) throws NumberFormatException{
	        if(number == null){
	            throw new IllegalArgumentException("NULL");
	        }

	        if(number.startsWith("0x")){
	            return Integer.parseInt(number.substring(2), 16);
	        }else{
	            throw new NumberFormatException("Hex number must be start with \"0x\"");
	        }
	    }
	    
		/**
		 * Accepts the "unused" word only for the fields parsed through here; the other fields must
		 * be numbers.
		 */
		private static int parseNumberAllowAll(String number){
		    if(number == null){
		        throw new IllegalArgumentException("NULL");
		    }
		    if(number.equals(UNUSED)){
		        return NOTIFY_ALL;
		    }else{
		        return parseNumber(number);
		    }
		}
		
		/**
		 * Without the lowercase "0x" prefix the text is parsed as decimal: "255" gives 255, while
		 * "0X1A" fails with NumberFormatException.
		 */
		private static int parseNumber(String number){
		    if(number == null){
		        throw new IllegalArgumentException("NULL");
		    }
		    if(number.startsWith("0x")){
		        return parseHexInt(number);
		    }else{
		        return Integer.parseInt(number);
		    }
		}
		
		public boolean equals(Object obj){
			if(obj instanceof UsbEntry){
				UsbEntry entry = (UsbEntry)obj;
				return (getIdVendor() == entry.getIdVendor()) && (getIdProduct() == entry.getIdProduct());
			}else{
				return false;
			}
		}
		
		/**
		 * Gives 31 * (vendor + product): vendor 1 and product 2 give 93, and so does the swapped
		 * pair, but equals still tells them apart.
		 */
		public int hashCode(){
			return 31 * getIdVendor() + 31* getIdProduct(); 
		}
		
		public String toString(){
			return getIdVendor()+":"+getIdProduct();
		}
		
		public String getFriendlyName() {
			return friendlyName;
		}
		
		public int getDeviceClass(){
		    return deviceDescriptor.getDeviceClass();
		}
		
		public int getDeviceSubClass(){
		    return deviceDescriptor.getDeviceSubClass();
		}
		
		public int getDeviceProtocol(){
		    return deviceDescriptor.getDeviceProtocol();
		}
		
		public int getBcdDevice(){
		    return deviceDescriptor.getBcdDevice();
		}

		public int getIdVendor() {
		    return deviceDescriptor.getIdVendor();
		}
		public int getIdProduct() {
		    return deviceDescriptor.getIdProduct();
		}

		public int getInterfaceClass(){
		    return interfaceDescriptor.getInterfaceClass();
		}

		public int getInterfaceSubClass(){
		    return interfaceDescriptor.getInterfaceSubClass();
		}
		
		public int getInterfaceProtocol(){
		    return interfaceDescriptor.getInterfaceProtocol();
		}
	}
}
