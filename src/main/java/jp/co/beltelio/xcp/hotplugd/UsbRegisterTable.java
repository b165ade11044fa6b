/*
 * Maps a vendor and product ID pair to a type string, keyed by UsbRegisterEntry, whose equals and
 * hashCode compare both IDs. getType returns null for an unknown pair, and list returns a
 * read-only view of the map.
 */
package jp.co.beltelio.xcp.hotplugd;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class UsbRegisterTable {
	
	private Map list = new HashMap(); /* UsbRegisterEntry, String */

	public void addDevice(int vendorId, int productId, String type) {
		UsbRegisterEntry entry = new UsbRegisterEntry(vendorId, productId);
		// A second add with the same IDs keeps the first type instead of replacing it; call
		// removeDevice first to change the type.
		if (!list.containsKey(entry)) {
			list.put(entry, type);
		}
	}
	
	public void removeDevice(int vendorId, int productId) {
		UsbRegisterEntry entry = new UsbRegisterEntry(vendorId, productId);
		list.remove(entry);
	}
	
	public String getType(int vendorId, int productId) {
		return (String)list.get(new UsbRegisterEntry(vendorId, productId));
	}
	
	public Map list() {
		return Collections.unmodifiableMap(list);
	}

	public static class UsbRegisterEntry {
		public int vendorId;
		public int productId;

		UsbRegisterEntry(int vendorId, int productId) {
			this.vendorId = vendorId;
			this.productId = productId;
		}
		
		public boolean equals(Object obj) {
			if (obj instanceof UsbRegisterEntry) {
				UsbRegisterEntry entry = (UsbRegisterEntry)obj;
				return (entry.vendorId == this.vendorId && 
				        entry.productId == this.productId);
			} else {
				return false;
			}
		}

		// HashMapのキーとして使うためequalsと整合させる
		public int hashCode() {
			// Example: vendor 1 and product 2 hash to 33; when different pairs collide, equals
			// still tells them apart.
			return 31 * vendorId + productId;
		}
	}
	
}
