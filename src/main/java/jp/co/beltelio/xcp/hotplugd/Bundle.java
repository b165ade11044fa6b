/*
 * Bundle holds one algorithm name and a list of USB device entries, which are read from indexed
 * properties or added one at a time by vendor and product ID. Each UsbEntry wraps a device
 * descriptor and an interface descriptor. Identity (equals, hashCode, duplicate checks,
 * isSupported) uses only the vendor and product ID. Loading walks indexes 0, 1, 2 and so on until
 * an entry's required keys are missing, and rejects duplicates as it goes.
 */
package jp.co.beltelio.xcp.hotplugd;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class Bundle {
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
	 * Sentinel returned by parseNumberAllowAll when a protocol or bcdDevice property is the
	 * literal "unused".
	 */
	public final static int NOTIFY_ALL = 65535;
	
	public static class UsbEntry {
		private UsbInterfaceDescriptor interfaceDescriptor;
		private MockUsbDeviceDescriptor deviceDescriptor;

		private String friendlyName;

		/**
		 * Only reached with a "0x" prefix from parseNumber; the rest is parsed as base 16, so
		 * "0x1A" gives 26. A bare "0x" or bad digits throw NumberFormatException, which loadEntry
		 * rethrows.
		 */
		private static int parseHexInt(String data) throws NumberFormatException{
			if (data == null) throw new IllegalArgumentException("NULL");
			if (data.startsWith("0x")) {
				return Integer.parseInt(data.substring(2), 16);
			} else {
				throw new NumberFormatException("Hex number must be start with \"" + "0x" + "\"");
			}
		}

		/**
		 * Used for the two protocol fields and bcdDevice: "unused" maps to NOTIFY_ALL, and
		 * anything else goes through parseNumber.
		 */
		private static int parseNumberAllowAll(String number) {
			if (number == null) throw new IllegalArgumentException("NULL");
			if (number.equals(UNUSED)) {
				return NOTIFY_ALL;
			} else {
				return parseNumber(number);
			}
		}

		/**
		 * Accepts "0x"-prefixed hex or plain decimal, so "16" and "0x10" both yield 16. A null
		 * value, meaning a missing property, throws a plain IllegalArgumentException, which
		 * loadEntry treats as the end of the list.
		 */
		private static int parseNumber(String number) {
			if (number == null) throw new IllegalArgumentException("NULL");
			if (number.startsWith("0x")) {
				return parseHexInt(number);
			} else {
				return Integer.parseInt(number);
			}
		}

		/**
		 * Reads every key with the same numeric suffix, for example TerminalFactory.VendorID.0 for
		 * index 0. The friendly name may be absent, but each numeric key must be present or
		 * construction fails.
		 */
		public UsbEntry(Properties p, int index) {
			friendlyName = p.getProperty(FRIENDLY_NAME_PREFIX + index);
			String deviceClass = p.getProperty(DEVICE_CLASS_PREFIX + index);
			String deviceSubClass = p.getProperty(DEVICE_SUBCLASS_PREFIX + index);
			String deviceProtocol = p.getProperty(DEVICE_PROTOCOL_PREFIX + index);
			String vendorId = p.getProperty(VENDOR_ID_PREFIX + index);		
			String productId = p.getProperty(PRODUCT_ID_PREFIX + index);		
			String bcdDevice = p.getProperty(BCD_DEVICE_PREFIX + index);		
			deviceDescriptor = 
				new MockUsbDeviceDescriptor(parseNumber(deviceClass),
						parseNumber(deviceSubClass),
						parseNumberAllowAll(deviceProtocol),
						parseNumber(vendorId),
						parseNumber(productId),
						parseNumberAllowAll(bcdDevice));

			String interfaceClass = p.getProperty(INTERFACE_CLASS_PREFIX + index);
			String interfaceSubClass = p.getProperty(INTERFACE_SUBCLASS_PREFIX + index);
			String interfaceProtocol = p.getProperty(INTERFACE_PROTOCOL_PREFIX + index);
			interfaceDescriptor = new UsbInterfaceDescriptor(
					parseNumber(interfaceClass),
					parseNumber(interfaceSubClass),
					parseNumberAllowAll(interfaceProtocol));
		}

		/**
		 * Builds a probe entry carrying only the vendor and product ID, with the other fields zero
		 * and no friendly name; lookups and addEntry use it. The long IDs are narrowed to int by
		 * cast.
		 */
		public UsbEntry(long idVendor, long idProduct) {
			deviceDescriptor = 
				new MockUsbDeviceDescriptor(0,
						0,
						0,
						(int)idVendor,
						(int)idProduct,
						0);
			interfaceDescriptor = new UsbInterfaceDescriptor(0,
					0,
					0);
			friendlyName = null;		
		}

		/**
		 * Two entries match when their vendor and product IDs agree, whatever their class,
		 * protocol, bcdDevice or interface fields; List.contains relies on this.
		 */
		public boolean equals(Object obj) {
			if ((obj instanceof UsbEntry) == false) return false;
			UsbEntry entry = (UsbEntry)obj;

			// Check vendor/product ID
			return (this.getIdVendor() == entry.getIdVendor())
				&& (this.getIdProduct() == entry.getIdProduct());
		}

		/**
		 * Consistent with equals because it uses only the same two IDs; vendor 2 and product 3
		 * give 31*2 + 31*3 = 155.
		 */
		public int hashCode() {
			return (0x1f * this.getIdVendor()) + (0x1f * this.getIdProduct());
		}

		public String toString() {
			return getIdVendor() + ":" + getIdProduct();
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

	/**
	 * NumberFormatException extends IllegalArgumentException, so it must be caught first to be
	 * rethrown. A malformed number therefore aborts loading, while a missing key (the "NULL"
	 * IllegalArgumentException) yields null and stops the loop.
	 */
	private static UsbEntry loadEntry(Properties p, int index) {
		try {
			return new UsbEntry(p, index);
		} catch (NumberFormatException e) {
			throw e;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public UsbEntry[] entries() {
		return (UsbEntry[])entries.toArray(new UsbEntry[0]);
	}

	private static void checkAlgorithm(String algo) {
		if (algo == null) throw new IllegalArgumentException("Algorithm must be specified");
	}

	private List entries = new ArrayList();
	private String algorithm;

	/**
	 * Requires TerminalFactory.Algorithm; without it the constructor throws before reading any
	 * entries.
	 */
	public Bundle(Properties p) throws IllegalArgumentException {
		algorithm = p.getProperty(ALGORITHM_KEY);
		checkAlgorithm(algorithm);

		// Indexes must be contiguous from 0: if index 2 lacks a key, entries 3 and later are never
		// read. A properties set with no index 0 gives an empty bundle.
		for (int i = 0; true; i++) {
			UsbEntry entry = loadEntry(p, i);
			if (entry == null) break;

			// A duplicate is an entry with the same vendor and product pair as an earlier index,
			// and it rejects the whole bundle.
			if (entries.contains(entry)) {
				throw new IllegalArgumentException("Dulplicate entry.");
			} else {
				entries.add(entry);
			}
		}
	}

	public Bundle(){
	}

	public int size() {
		return entries.size();
	}

	public String getAlgorithm() {
		return algorithm;
	}

	/**
	 * Returns false and leaves both the list and the algorithm unchanged when the vendor and
	 * product pair already exists.
	 */
	public boolean addEntry(long idVendor, long idProduct, String algorithm) {
		UsbEntry newEntry = new UsbEntry(idVendor, idProduct);
		for (Iterator it = entries.iterator(); it.hasNext();) {
			UsbEntry entry = (UsbEntry)it.next();
			if (entry.equals(newEntry)) {
				System.out.println("Duplicate." + newEntry.toString());
				return false;
			}
		}
		entries.add(new UsbEntry(idVendor, idProduct));
		// Each successful add replaces the bundle's algorithm with the one given.
		this.algorithm = algorithm;
		return true;

	}

	/**
	 * True if any entry of the given bundle has a vendor and product pair also held here; stops at
	 * the first match.
	 */
	public boolean hasDuplicateEntry(Bundle bundle) {
		for (Iterator it = bundle.entries.iterator(); it.hasNext();) {
			UsbEntry entry = (UsbEntry)it.next();
			if (entries.contains(entry)) {
				System.out.println("Dupliate!" + entry);
				return true;
			}
		}

		return false;
	}

	/**
	 * Membership test through a probe entry, so only the vendor and product ID count.
	 */
	public boolean isSupported(long idVendor, long idProduct) {
		UsbEntry entry = new UsbEntry(idVendor, idProduct);
		return entries.contains(entry);
	}
}
