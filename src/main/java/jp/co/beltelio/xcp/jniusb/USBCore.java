/*
 * Static entry point to the USB layer. getBusses calls initUsb and then returns the selected
 * JNIMaster's bus list. findDevice walks every device on every bus and compares each descriptor's
 * vendor and product IDs. getJniMaster returns the mock connector after toTestMode has been called
 * and JNIUSBConnector otherwise, so test mode must be set before the first USB call.
 */
package jp.co.beltelio.xcp.jniusb;

import java.util.ArrayList;
import java.util.Iterator;

public class USBCore {

	private USBCore() {}
	
	/**
	 * Read on every getJniMaster call, so setting it later redirects all later calls.
	 */
	private static boolean test = false;
	
	
	private static boolean initialized = false;
	/**
	 * Synchronized so concurrent callers cannot run the initialisation check at the same time.
	 */
	private static synchronized void initUsb() {
		if (!initialized) {
			getJniMaster().initUsb();
		}
	}
	
	// リソースの遅延構築
	public static ArrayList getBusses() {
		initUsb();
		return getJniMaster().getBusses();
	}

	/**
	 * Vendor ID および Product ID のわかっているデバイスを探す。
	 * 同じ Vendor ID および Product ID のデバイスが複数ある場合は最初に見つかったものを返す。
	 * 
	 * @param vendorId
	 * @param productId
	 * @return 一つの USB Device。見つからない場合は null
	 */
	public static USBDeviceInfo findDevice(int vendorId, int productId) {
		Utility.puts("Find Device... Vendor: "+ vendorId +" Product: "+ productId);
		ArrayList busses = USBCore.getBusses();
		// Buses and devices are searched in list order; a match on the first bus wins over one on
		// a later bus.
		for (Iterator ite = busses.iterator(); ite.hasNext();) {
			USBBusInfo bus = (USBBusInfo) ite.next();
			ArrayList devices = bus.getDevices();
			for (Iterator idev = devices.iterator(); idev.hasNext();) {
				USBDeviceInfo deviceInfo = (USBDeviceInfo) idev.next();
				
				USBDeviceDescriptor desc = deviceInfo.getDescriptor();
				// Both IDs must match exactly, e.g. vendor 0x1234 with product 0x5678.
				if ((vendorId == desc.getIdVendor()) && (productId == desc.getIdProduct())) {
					Utility.puts("Hit Device. Vendor: "+ vendorId +" Product: "+ productId);
					return deviceInfo;
				}
			}
		}					
		
		// Reached only when no device on any bus matched.
		return null;
	}
	
	
	
	
	
	// ========================================================================
	
	

	static JNIMaster getJniMaster() {
		return test ? JNIUSBConnectorMock.getInstance() : JNIUSBConnector.getInstance();
	}
	
	/** テスト用のモック接続に切り替える。 */
	static void toTestMode() {
		test = true;
	}
	
}
