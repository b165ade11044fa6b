/*
 * Runs a fixed sequence of manual hardware checks against the USB layer. main collects the static
 * no-argument test methods by name through reflection, and run invokes them one after another
 * between start and end banners. The first two tasks walk every bus and device that USBCore
 * returns; the others look up one hub or one CCID card reader by vendor and product id. Each
 * device task opens the device, selects its first configuration, claims the first alternate
 * setting of interface 0, exchanges control, bulk or interrupt transfers, then releases the
 * interface and closes the device. The static seq counter is shared by the card reader tasks, so
 * each CCID command they send carries a new sequence number.
 */
package jp.co.beltelio.xcp.jniusb;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

public class JNIUSBConnectorTest {

	/** Test Machine */
	private static int HUB_VENDOR = 1507;
	private static int HUB_PRODUCT = 1544;
	
	/** CCID SmardCard Reader */
	// PANASONIC
	private static int CCID_PANASONIC_VENDOR = 1242;
	private static int CCID_PANASONIC_PRODUCT = 4474;
	
	// NTTCom
	private static int CCID_NTTCOM_VENDOR = 1254;
	private static int CCID_NTTCOM_PRODUCT = 20762;	

	/** Default */
	private static int CCID_VENDOR = CCID_NTTCOM_VENDOR;
	private static int CCID_PRODUCT = CCID_NTTCOM_PRODUCT;
	
	/**
	 * Last CCID sequence number handed out; it starts at 0, so the first command sent uses 1.
	 */
	private static byte seq = 0;
	
	
	// =========================================
	// ================= Task ==================
	// =========================================
	
	public static void testDumpUsbBus() {
		// Prints each bus object as returned; the devices on a bus are not listed here.
		ArrayList busses = USBCore.getBusses();
		for (Iterator ite = busses.iterator(); ite.hasNext();) {
			USBBusInfo bus = (USBBusInfo) ite.next();
			Utility.puts(bus);
		}
	}

	public static void testPrintDevices() {
		ArrayList busses = USBCore.getBusses();
		for (Iterator ite = busses.iterator(); ite.hasNext();) {
			USBBusInfo bus = (USBBusInfo) ite.next();
			ArrayList devices = bus.getDevices();
			for (Iterator idev = devices.iterator(); idev.hasNext();) {
				USBDeviceInfo devInfo = (USBDeviceInfo) idev.next();
				// open is never called on these wrappers, so no device is configured or claimed
				// while printing.
				USBDevice dev = new USBDevice(devInfo);
				Utility.puts(dev);
			}
		}
	}
	
	public static void testFindUsbHub() {
		// Only reports whether findDevice returned a non-null info for the hub ids.
		USBDeviceInfo targetInfo = USBCore.findDevice(HUB_VENDOR, HUB_PRODUCT);
		new USBDevice(targetInfo);
		if (targetInfo != null) {
			Utility.puts("Hit TargetDevice !!");
		}
		else {
			Utility.puts("TargetDevice is not found...");
		}
	}
	
	public static void testPrintHubStatus() {
		USBDeviceInfo targetInfo = USBCore.findDevice(HUB_VENDOR, HUB_PRODUCT);
		USBDevice targetDevice = new USBDevice(targetInfo);
		if (targetInfo == null) {
			Utility.puts("USB2.0 Hub is not connected.");
			return;
		}

		// Sorry, But Try-Finally-Try-Catch ...
		try {
			// open must succeed before any configuration or transfer; on failure the task returns
			// before the second try, so close is not called for a device that never opened.
			targetDevice.open();
		} catch (JNIUSBException e1) {
			e1.printStackTrace();
			return;
		}
		
		try {
			
			// First configuration
			USBConfigDescriptor config = (USBConfigDescriptor)targetDevice.getConfigurations().get(0);
			// Index 0 is taken without checking the list. An empty list throws
			// IndexOutOfBoundsException, which the JNIUSBException handler does not catch, so it
			// reaches run while the finally block still closes the device.
			targetDevice.setConfiguration(config);
			
			// Interface no.0
			USBInterfaceInfo iface = (USBInterfaceInfo)config.getInterfaces().get(0);
			USBInterfaceDescriptor desc = (USBInterfaceDescriptor)iface.getAltsettings().get(0);

			USBInterface usbInterface = targetDevice.getInterface(desc);
			// The interface is claimed before any transfer. releaseInterface is reached only on
			// the success path, while close in the finally block runs either way.
			usbInterface.claimInterface();

			byte[] hubStatus = null;
			// Get HubStatus
			hubStatus = targetDevice.controlMessage(
					new USBDeviceRequest(
							0xa0, // device-to-host, class, device
							0, // GET_STATUS 
							0, 
							0, 
							4 // 0x00000000  <= Return in 32bit length.
					));
			// Request type 0xa0 with GET_STATUS, value 0 and index 0 asks the hub itself for its
			// 4-byte status.
			Utility.puts("Hub Status: " + Utility.to_s(hubStatus));
			
			// Get PortStatus
			for (int i = 1; i <= 4; i++) {
				// Ports 1 to 4 are queried with a fixed upper bound; the loop variable goes into
				// the index field, which selects the port for a request to the "other" recipient.
				byte[] portStatus = targetDevice.controlMessage(
						new USBDeviceRequest(
								0xa3, // device-to-host, class, other
								0, // GET_STATUS 
								0, 
								i, // PortNum
								4 // 0x00000000  <= Return in 32bit length.
						));
				Utility.puts("Port"+i+" Status: " + Utility.to_s(portStatus));
			}
			
			usbInterface.releaseInterface();
		}
		catch (JNIUSBException e1) {
			e1.printStackTrace();
		}
		finally {
			try {
				// Errors from close are swallowed, so they cannot replace an exception already
				// thrown in the try block.
				targetDevice.close();
			} catch (JNIUSBException e) {}			
		}
	}

	/**
	 * Synchronized pre-increment of the shared byte, so concurrent callers never receive the same
	 * value. The 127th call returns 127 and the 128th wraps to -128; the counter is never reset
	 * while the JVM runs.
	 */
	private static synchronized byte getSequenceNumber() {
		return ++seq;
	}
	
	/**
	 * Sends a CCID GetSlotStatus command for slot 0 on endpoint index 0, reads the reply into a
	 * 10-byte buffer on endpoint index 1, and prints that buffer.
	 */
	public static void testPrintCardReaderStatus() {
		USBDeviceInfo targetInfo = USBCore.findDevice(CCID_VENDOR, CCID_PRODUCT);
		USBDevice targetDevice = new USBDevice(targetInfo);
		if (targetInfo == null) {
			Utility.puts("CardReader is not connected.");
			return;
		}
		
		// Sorry, But Try-Finally-Try-Catch ...
		try {
			targetDevice.open();
		} catch (JNIUSBException e1) {
			e1.printStackTrace();
			return;
		}
		
		try {

			// First configuration
			USBConfigDescriptor config = (USBConfigDescriptor)targetDevice.getConfigurations().get(0);
			targetDevice.setConfiguration(config);
			
			// Interface no.0
			USBInterfaceInfo iface = (USBInterfaceInfo)config.getInterfaces().get(0);
			USBInterfaceDescriptor desc = (USBInterfaceDescriptor)iface.getAltsettings().get(0);

			USBInterface usbInterface = targetDevice.getInterface(desc);
			usbInterface.claimInterface();

			// This local seq shadows the static field and holds this command's number, so the
			// request and the expected reply header carry the same value.
			byte seq = getSequenceNumber();
			// 10-byte CCID header: message type, 4-byte length, slot, sequence, then 3 bytes. The
			// length is 0 because no data block follows.
			final byte[] getSlotStatus = new byte[] {
					0x65, // type(=PC_TO_RDR_GETSLOTSTATUS) 
					0x00, 0x00, 0x00, 0x00, // length (=0)
					0x00, // slot no.(=0x00)
					seq, // sequence no.
					0x00, 0x00, 0x00, // reserved * 3
			};
			Utility.puts("BulkWrite to CardReader");
			usbInterface.getEndpoint(0).bulkWrite(getSlotStatus);

			final byte _seq = seq;
			// The reply buffer is prefilled with the expected header and sized at 10 bytes, the
			// length of a header with no data block.
			byte[] slotStatus = new byte[] {
					(byte) 0x81, // type(=RDR_TO_PC_SLOTSTATUS) 
					0x00, 0x00, 0x00, 0x00, // length (=0)
					0x00, // slot no.(=0x00)
					_seq, // sequence no.
					0x00, 0x00, 0x00, // status, error, clock status
			};
			Utility.puts("BulkRead from CardReader");
			usbInterface.getEndpoint(1).bulkRead(slotStatus);
			
			Utility.puts("Result of BulkRead: " + Utility.to_s(slotStatus));
			
			usbInterface.releaseInterface();
		}
		catch (JNIUSBException e1) {
			e1.printStackTrace();
		}
		finally {
			try {
				targetDevice.close();
			} catch (JNIUSBException e) {}			
		}
	}
	
	/**
	 * Reads a 2-byte message from endpoint index 2 and judges card presence from its second byte
	 * with Utility.and.
	 */
	public static void testNotifiedInsertCard() {
		USBDeviceInfo targetInfo = USBCore.findDevice(CCID_VENDOR, CCID_PRODUCT);
		USBDevice targetDevice = new USBDevice(targetInfo);
		if (targetInfo == null) {
			Utility.puts("CardReader is not connected.");
			return;
		}
		
		// Sorry, But Try-Finally-Try-Catch ...
		try {
			targetDevice.open();
		} catch (JNIUSBException e1) {
			e1.printStackTrace();
			return;
		}
		
		try {
			// First configuration
			USBConfigDescriptor config = (USBConfigDescriptor)targetDevice.getConfigurations().get(0);
			targetDevice.setConfiguration(config);
			
			// Interface no.0
			USBInterfaceInfo iface = (USBInterfaceInfo)config.getInterfaces().get(0);
			USBInterfaceDescriptor desc = (USBInterfaceDescriptor)iface.getAltsettings().get(0);

			USBInterface usbInterface = targetDevice.getInterface(desc);
			usbInterface.claimInterface();

			// Wait until Card Inserting.
			byte[] intr_data = new byte[2];
			intr_data[0] = (byte)0x50; // bMessageType (=NotifySlotChange)
			usbInterface.getEndpoint(2).interruptRead(intr_data);
			byte data = intr_data[1];
			// When the first result of Utility.and(data, 0) is false, exactly one more interrupt
			// read is made. There is no loop, so the status printed afterwards may still be
			// Disconnected.
			if (!Utility.and(data, 0)) {
				Utility.puts("!! SmartCard was not inserted. please input card.");					
				usbInterface.getEndpoint(2).interruptRead(intr_data);
				data = intr_data[1];
			}
			// The same byte is tested at positions 0 and 1 for the current status and the change
			// status of slot 0.
			Utility.puts("Slot0 CurrentStatus: " + (Utility.and(data, 0) ? "Connected" : "Disconnected"));
			Utility.puts("Slot0 ChangeStatus: " + (Utility.and(data, 1) ? "Changed" : "Unchanged"));
			
			usbInterface.releaseInterface();
		}
		catch (JNIUSBException e1) {
			e1.printStackTrace();
		}
		finally {
			try {
				targetDevice.close();
			} catch (JNIUSBException e) {}			
		}
	}
	
	/**
	 * Sends CCID IccPowerOn for slot 0 and reads the reply into a 128-byte buffer. The buffer is
	 * printed before and after the read, so the prefilled header can be compared with what the
	 * reader returned.
	 */
	public static void testPowerOn() {
		USBDeviceInfo targetInfo = USBCore.findDevice(CCID_VENDOR, CCID_PRODUCT);
		USBDevice targetDevice = new USBDevice(targetInfo);
		if (targetInfo == null) {
			Utility.puts("CardReader is not connected.");
			return;
		}
		
		// Sorry, But Try-Finally-Try-Catch ...
		try {
			targetDevice.open();
		} catch (JNIUSBException e1) {
			e1.printStackTrace();
			return;
		}
		
		try {

			// First configuration
			USBConfigDescriptor config = (USBConfigDescriptor)targetDevice.getConfigurations().get(0);
			targetDevice.setConfiguration(config);
			
			// Interface no.0
			USBInterfaceInfo iface = (USBInterfaceInfo)config.getInterfaces().get(0);
			USBInterfaceDescriptor desc = (USBInterfaceDescriptor)iface.getAltsettings().get(0);

			USBInterface usbInterface = targetDevice.getInterface(desc);
			usbInterface.claimInterface();

			byte seq = getSequenceNumber();
			// The byte after the sequence number is the power select field, set to 1; the last two
			// bytes are reserved.
			final byte[] iccPowerOn = new byte[] {
					0x62, // type(=PC_TO_RDR_ICCPOWERON) 
					0x00, 0x00, 0x00, 0x00, // length (=0)
					0x00, // slot no.(=0x00)
					seq, // sequence no.
					0x01, // power select
					0x00, 0x00, // reserved * 2
			};
			Utility.puts("BulkWrite to CardReader: PowerOn");
			usbInterface.getEndpoint(0).bulkWrite(iccPowerOn);

			final byte _seq = seq;
			// 128 bytes leaves room for a data block after the 10-byte header; only bytes 0, 5 and
			// 6 are prefilled, and the rest start at 0.
			byte[] dataBlockRead = new byte[128];
			dataBlockRead[0] = (byte) 0x80; // type(=Expected)
			dataBlockRead[5] = (byte) 0x00; // slot no.(=0x00)
			dataBlockRead[6] = _seq; // sequence no.
			
			Utility.puts("BulkRead from CardReader: PowerOn: " + Utility.to_s(dataBlockRead));
			usbInterface.getEndpoint(1).bulkRead(dataBlockRead);
			
			Utility.puts("Result of BulkRead: PowerOn: " + Utility.to_s(dataBlockRead));
			
			usbInterface.releaseInterface();
		}
		catch (JNIUSBException e1) {
			e1.printStackTrace();
		}
		finally {
			try {
				targetDevice.close();
			} catch (JNIUSBException e) {}			
		}		
	}
	
	// =========================================
	// ================ Flow... ================
	// =========================================
	private void run(ArrayList tasks) {
		// Each task runs in its own try block, so an exception, which Method.invoke wraps, is
		// printed and the next task still runs.
		for (int i = 0; i < tasks.size(); i++) {
			Method task = (Method)tasks.get(i);
			try {
				Utility.puts("============== START: "+task.getName()+" ==============");
				// A null target works because every listed method is static, and the null argument
				// array matches their empty parameter lists.
				task.invoke(null, null);
				Utility.puts("============== END: "+task.getName() +" ==============");
				Utility.puts();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * getMethod with null parameter types finds only public no-argument methods, and a renamed
	 * task makes it throw NoSuchMethodException before any task starts. Tasks run in the order
	 * they are added to the list.
	 */
	public static void main(String[] args) throws ClassNotFoundException, NoSuchMethodException {
		JNIUSBConnectorTest test = new JNIUSBConnectorTest();
		Class c = test.getClass();

		ArrayList tasks = new ArrayList();
		
		tasks.add(c.getMethod("testDumpUsbBus", null));
		tasks.add(c.getMethod("testPrintDevices", null));
		tasks.add(c.getMethod("testFindUsbHub", null));
		tasks.add(c.getMethod("testPrintHubStatus", null));
		tasks.add(c.getMethod("testPrintCardReaderStatus", null));
		tasks.add(c.getMethod("testNotifiedInsertCard", null));
		tasks.add(c.getMethod("testPowerOn", null));
		
		test.run(tasks);
	}
}
