/*
 * Declares the native libusb calls that the USB classes use, in two groups. The core group walks
 * the bus tree: getBusses lists the buses, and at each level (bus, device, configuration,
 * interface, alternate setting, endpoint) a get...Addresses method lists the children's native
 * addresses while an init method fills a Java object's fields from its native structure. The
 * operations group works on a USBDeviceHandle that open returns and reports failure by
 * JNIUSBException.
 */
package jp.co.beltelio.xcp.jniusb;

import java.util.ArrayList;

/**
 * Access to libusb used by the USB structures and operations.
 */
interface JNIMaster {

	/* *****************************************
	 * USB Core 
	 */
	void initUsb();

	ArrayList getBusses();

	void initUsbBus(USBBusInfo bus);

	ArrayList getDeviceAddresses(USBBusInfo bus);

	/**
	 * Returns one address rather than a list, as a byte array like the address that a Descriptor
	 * passes to its USBStruct constructor.
	 */
	byte[] getRootDeviceAddress(USBBusInfo bus);

	void initUsbDevice(USBDeviceInfo device);

	ArrayList getConfigAddresses(USBDeviceInfo device);

	void initDeviceDescriptor(USBDeviceDescriptor descriptor);

	void initConfigDescriptor(USBConfigDescriptor descriptor);

	ArrayList getInterfacAddreses(USBConfigDescriptor descriptor);

	void initInterface(USBInterfaceInfo usbInterface);

	ArrayList getAltsettingAddresses(USBInterfaceInfo usbInterface);

	void initInterfaceDescriptor(USBInterfaceDescriptor altsetting);

	ArrayList getEndpointAddresses(USBInterfaceDescriptor altsetting);

	void initEndpointDescriptor(USBEndpointDescriptor endpoint);

	// Operations

	USBDeviceHandle open(USBDeviceInfo device) throws JNIUSBException;

	void close(USBDeviceHandle handle) throws JNIUSBException;

	void reset(USBDeviceHandle handle) throws JNIUSBException;

	void setConfiguration(USBDeviceHandle handle, USBConfigDescriptor configuration) throws JNIUSBException;

	void claimInterface(USBDeviceHandle handle, int interfaceNumber, int timeout) throws JNIUSBException;

	byte[] controlMessage(USBDeviceHandle handle, USBDeviceRequest setup_packet) throws JNIUSBException;

	void releaseInterface(USBDeviceHandle handle, int interfaceNumber) throws JNIUSBException;

	void bulkWrite(USBDeviceHandle handle, int endpointAddress, byte[] data, int timeout) throws JNIUSBException;

	void bulkRead(USBDeviceHandle handle, int endpointAddress, byte[] data, int timeout) throws JNIUSBException;

	void interruptRead(USBDeviceHandle handle, int endpointAddress, byte[] buffer, int timeout) throws JNIUSBException;
}
