/*
 * Builds a USB matching description from a provider's property table. It reads an algorithm name
 * and a sequence of numbered entries whose keys are "TerminalFactory.<Field>.<index>". The
 * constructor loads entries for index 0, 1, 2 and so on until an entry cannot be built because a
 * required key is absent, and then it requires the algorithm key. Each RegisterEntry parses its
 * numeric fields as decimal, or as hex when they carry a "0x" prefix. Some fields also accept
 * "unused", which maps to NOTIFY_ALL.
 */
package jp.co.beltelio.xcp.hotplugd;

import java.security.Provider;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class UsbDeviceInfo {
    /**
     * Each key is completed with the entry index, for example "TerminalFactory.VendorID.0" for the
     * first entry.
     */
    private final static String FRIENDLY_NAME_PREFIX = "TerminalFactory.FriendlyName.";
    private final static String DEVICE_CLASS_PREFIX = "TerminalFactory.DeviceClass.";
    private final static String DEVICE_SUBCLASS_PREFIX = "TerminalFactory.DeviceSubClass.";
    private final static String DEVICE_PROTOCOL_PREFIX = "TerminalFactory.DeviceProtocol.";
    private final static String INTERFACE_CLASS_PREFIX = "TerminalFactory.InterfaceClass.";
    private final static String INTERFACE_SUBCLASS_PREFIX = "TerminalFactory.InterfaceSubClass.";
    private final static String INTERFACE_PROTOCOL_PREFIX = "TerminalFactory.InterfaceProtocol.";
    private final static String BCD_DEVICE_PREFIX = "TerminalFactory.bcdDevice.";
    private final static String VENDOR_ID_PREFIX = "TerminalFactory.VendorID.";
    private final static String PRODUCT_ID_PREFIX = "TerminalFactory.ProductID.";
    private final static String ALGORITHM_KEY = "TerminalFactory.Algorithm";
    
    private final static String UNUSED = "unused";
    /**
     * Value 0xFFFF (65535) stored for fields given as "unused", used as a match-anything marker.
     */
    public final static int NOTIFY_ALL = 0xFFFF;
    
    private List registerEntries = new ArrayList();
    private String algorithm;
    
    /**
     * The order of the catch blocks matters: NumberFormatException is a subclass of
     * IllegalArgumentException, so a malformed number is rethrown as an error, while a missing key
     * (IllegalArgumentException "NULL") ends the entry list by returning null.
     */
    private static RegisterEntry loadEntry(Properties provider, int idx) {
        try {
            return new RegisterEntry(provider, idx);
        } catch (NumberFormatException exception) {
            throw exception;
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }

	public String getAlgorithm() {
		return algorithm;
	}

	public UsbDeviceInfo(Provider provider) {
		RegisterEntry entry;
		// Indices must be contiguous; if entries 0 and 1 exist and entry 2 lacks a required key,
		// only two entries are loaded even if entry 3 is present.
		for (int i=0; (entry = loadEntry(provider, i)) != null; i++) {
		    registerEntries.add(entry);
		}
        // The algorithm is checked after the entries are loaded, so an entry with a bad number
        // fails first. Zero entries are accepted.
        algorithm = provider.getProperty(ALGORITHM_KEY);
        checkAlgorithm(algorithm);
       
	}
	
	public RegisterEntry[] getRegisterEntry() {
		// Returns a new array on each call, so the caller cannot change the internal list through
		// it.
		return (RegisterEntry[])registerEntries.toArray(new RegisterEntry[0]);
	}

	
	private static void checkAlgorithm(String algorithm) {
		if (algorithm == null) {
			throw new IllegalArgumentException("Algorithm must be specified");
        }
	}

	/**
	 * Example: "0x1A" gives 26. A value such as "1A" without the prefix is rejected with
	 * NumberFormatException.
	 */
	private static int parseHexInt(String value) throws NumberFormatException {
       if (value == null) {
		throw new IllegalArgumentException("NULL");
	} else if (value.startsWith("0x")) {
           // 0xが付いている場合は16進数と判断する
           System.out.println(value.substring(2));
           return Integer.parseInt(value.substring(2), 16);
       } else {
           // それ以外の場合はエラー
           throw new NumberFormatException("Hex number must be start with \"0x\"");
       }
	}

	/**
	 * Only the device protocol, bcdDevice and interface protocol fields go through here, so only
	 * they may be written as "unused".
	 */
	private static int parseNumberAllowAll(String value){
	   if (value == null) {
		throw new IllegalArgumentException("NULL");
	} else if (value.equals(UNUSED)) {
           // 未使用の場合は'FFFF'とする
           return NOTIFY_ALL;
       } else {
           return parseNumber(value);
       }
	}

    /**
     * Example: "0x10" gives 16 and "10" gives 10; "0X10" falls to decimal parsing and throws
     * NumberFormatException.
     */
    private static int parseNumber(String value) {
        if (value == null) {
		throw new IllegalArgumentException("NULL");
	}
        else if (value.startsWith("0x")) {
            return parseHexInt(value);
        }
        else {
            return Integer.parseInt(value);
        }
	}
    
    /**
     * Holds one numbered entry split into a device descriptor and an interface descriptor; its
     * getters delegate to these two.
     */
    public static class RegisterEntry {
    	private String friendlyName;
		private MockUsbDeviceDescriptor deviceDescriptor;
		private UsbInterfaceDescriptor interfaceDescriptor;
		
		public RegisterEntry(Properties provider, int idx) {
            // The friendly name is optional; it is not parsed, and it stays null when its key is
            // missing.
            friendlyName = provider.getProperty(FRIENDLY_NAME_PREFIX + idx);

            String deviceClass = provider.getProperty(DEVICE_CLASS_PREFIX + idx);
            String deviceSubClass = provider.getProperty(DEVICE_SUBCLASS_PREFIX + idx);
            String deviceProtocol = provider.getProperty(DEVICE_PROTOCOL_PREFIX + idx);
            String vendorId = provider.getProperty(VENDOR_ID_PREFIX + idx);
            String productId = provider.getProperty(PRODUCT_ID_PREFIX + idx);
            String bcdDevice = provider.getProperty(BCD_DEVICE_PREFIX + idx);
           
            // Device Descriptor生成
            deviceDescriptor = new MockUsbDeviceDescriptor(
                    parseNumber(deviceClass),
                    parseNumber(deviceSubClass),
                    parseNumberAllowAll(deviceProtocol),
                    parseNumber(vendorId),
                    parseNumber(productId),
                    parseNumberAllowAll(bcdDevice));
           
            String interfaceClass = provider.getProperty(INTERFACE_CLASS_PREFIX + idx);
            String interfaceSubClass = provider.getProperty(INTERFACE_SUBCLASS_PREFIX + idx);
            String interfaceProtocol = provider.getProperty(INTERFACE_PROTOCOL_PREFIX + idx);
           
            // Inteface Descriptor生成
            interfaceDescriptor = new UsbInterfaceDescriptor(
                    parseNumber(interfaceClass),
                    parseNumber(interfaceSubClass),
                    parseNumberAllowAll(interfaceProtocol));	
		}

		public String getFriendlyName() {
			return friendlyName;
		}
		public int getDeviceClass() {
			return deviceDescriptor.getDeviceClass();
		}
		public int getDeviceSubClass() {
			return deviceDescriptor.getDeviceSubClass();
		}
		public int getDeviceProtocol() {
			return deviceDescriptor.getDeviceProtocol();
		}
		public int getBcdDevice() {
			return deviceDescriptor.getBcdDevice();
		}		
		public int getIdVendor() {
			return deviceDescriptor.getIdVendor();
		}
		public int getIdProduct() {
			return deviceDescriptor.getIdProduct();
		}
		
		public int getInterfaceClass() {
			return interfaceDescriptor.getInterfaceClass();
		}
		public int getInterfaceSubClass() {
			return interfaceDescriptor.getInterfaceSubClass();
		}
		public int getInterfaceProtocol() {
			return interfaceDescriptor.getInterfaceProtocol();
		}		
    }
    
}
