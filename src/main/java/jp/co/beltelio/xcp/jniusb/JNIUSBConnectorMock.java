/*
 * Each method shown implements a JNIMaster call as a no-op. Void methods return at once without
 * touching their arguments, so objects passed to the init methods keep whatever field values they
 * already had. Methods with a return value all return null. A single instance, built when the
 * class loads, is reached through getInstance, and USBCore returns it once toTestMode has been
 * called.
 */
package jp.co.beltelio.xcp.jniusb;

import java.util.ArrayList;

class JNIUSBConnectorMock implements JNIMaster {

	/**
	 * Created eagerly when the class loads; the private constructor below leaves this as the only
	 * instance.
	 */
	private static JNIUSBConnectorMock self = new JNIUSBConnectorMock();

	static JNIUSBConnectorMock getInstance() {
		return self;
	}
	
	private JNIUSBConnectorMock() {}

	/* *****************************************
	 * USB Core 
	 */
	public void initUsb() {}
	
	/**
	 * Returns null, not an empty list, as do all the address getters below.
	 */
	public ArrayList getBusses() {
		return null;
	}

	public void initUsbBus(USBBusInfo bus) {
	}

	public ArrayList getDeviceAddresses(USBBusInfo bus) {
		return null;
	}

	public byte[] getRootDeviceAddress(USBBusInfo bus) {
		return null;
	}

	public void initUsbDevice(USBDeviceInfo device) {
	}

	public ArrayList getConfigAddresses(USBDeviceInfo device) {
		return null;
	}

	public void initDeviceDescriptor(USBDeviceDescriptor descriptor) {
	}

	public void initConfigDescriptor(USBConfigDescriptor descriptor) {
	}

	public ArrayList getInterfacAddreses(USBConfigDescriptor descriptor) {
		return null;
	}

	public void initInterface(USBInterfaceInfo usbInterface) {
	}

	public ArrayList getAltsettingAddresses(USBInterfaceInfo usbInterface) {
		return null;
	}

	public void initInterfaceDescriptor(USBInterfaceDescriptor altsetting) {
	}

	public ArrayList getEndpointAddresses(USBInterfaceDescriptor altsetting) {
		return null;
	}

	public void initEndpointDescriptor(USBEndpointDescriptor endpoint) {
	}

	// Operations

	public USBDeviceHandle open(USBDeviceInfo device) throws JNIUSBException {
		// No handle is produced, so callers get null instead of an open device.
		return null;
	}

	public void close(USBDeviceHandle handle) throws JNIUSBException {}

	public void reset(USBDeviceHandle handle) throws JNIUSBException {}

	public void setConfiguration(USBDeviceHandle handle, USBConfigDescriptor configuration) throws JNIUSBException {}

	public void claimInterface(USBDeviceHandle handle, int interfaceNumber, int timeout) throws JNIUSBException {}

	/**
	 * No response bytes come back; the setup packet is ignored.
	 */
	public byte[] controlMessage(USBDeviceHandle handle, USBDeviceRequest setup_packet) throws JNIUSBException {
		return null;
	}

	public void releaseInterface(USBDeviceHandle handle, int interfaceNumber) throws JNIUSBException {}

	public void bulkWrite(USBDeviceHandle handle, int endpointAddress, byte[] data, int timeout) throws JNIUSBException {}

	/**
	 * The data buffer is left exactly as the caller passed it.
	 */
	public void bulkRead(USBDeviceHandle handle, int endpointAddress, byte[] data, int timeout) throws JNIUSBException {}

	public void interruptRead(USBDeviceHandle handle, int endpointAddress, byte[] buffer, int timeout) throws JNIUSBException {}
}
