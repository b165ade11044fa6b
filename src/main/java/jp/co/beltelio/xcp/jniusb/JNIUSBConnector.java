/*
 * Implements JNIMaster by binding every method to the native library jniusb, through one instance
 * created when the class is initialized.
 */
package jp.co.beltelio.xcp.jniusb;

import java.util.ArrayList;

public class JNIUSBConnector implements JNIMaster {

	static {
		// Loading runs in the static initializer so the library is bound before any native method
		// here can be called; if loading fails, the class stays uninitialized and later uses of it
		// throw NoClassDefFoundError.
		System.loadLibrary("jniusb");
		self = new JNIUSBConnector();
	}


	/**
	 * Declared after the static block but with no initializer, so the assignment made there
	 * stands; adding "= null" here would reset it, since static initializers run in textual order.
	 */
	private static JNIUSBConnector self;

	/**
	 * Package-private access to the single instance, which is not null once the class has
	 * initialized.
	 */
	static JNIUSBConnector getInstance() {
		return self;
	}

	/**
	 * Private, so the static block is the only place an instance is made.
	 */
	private JNIUSBConnector() {}

	/* *****************************************
	 * USB Core 
	 */
	public native void initUsb();

	public native ArrayList getBusses();

	public native void initUsbBus(USBBusInfo bus);

	public native ArrayList getDeviceAddresses(USBBusInfo bus);

	public native byte[] getRootDeviceAddress(USBBusInfo bus);

	public native void initUsbDevice(USBDeviceInfo device);

	public native ArrayList getConfigAddresses(USBDeviceInfo device);

	public native void initDeviceDescriptor(USBDeviceDescriptor descriptor);

	public native void initConfigDescriptor(USBConfigDescriptor descriptor);

	public native ArrayList getInterfacAddreses(USBConfigDescriptor descriptor);

	public native void initInterface(USBInterfaceInfo usbInterface);

	public native ArrayList getAltsettingAddresses(USBInterfaceInfo usbInterface);

	public native void initInterfaceDescriptor(USBInterfaceDescriptor altsetting);

	public native ArrayList getEndpointAddresses(USBInterfaceDescriptor altsetting);

	public native void initEndpointDescriptor(USBEndpointDescriptor endpoint);

	// Operations

	public native USBDeviceHandle open(USBDeviceInfo device) throws JNIUSBException;

	public native void close(USBDeviceHandle handle) throws JNIUSBException;

	public native void reset(USBDeviceHandle handle) throws JNIUSBException;

	public native void setConfiguration(USBDeviceHandle handle, USBConfigDescriptor configuration) throws JNIUSBException;

	public native void claimInterface(USBDeviceHandle handle, int interfaceNumber, int timeout) throws JNIUSBException;

	public native byte[] controlMessage(USBDeviceHandle handle, USBDeviceRequest setup_packet) throws JNIUSBException;

	public native void releaseInterface(USBDeviceHandle handle, int interfaceNumber) throws JNIUSBException;

	public native void bulkWrite(USBDeviceHandle handle, int endpointAddress, byte[] data, int timeout) throws JNIUSBException;

	public native void bulkRead(USBDeviceHandle handle, int endpointAddress, byte[] data, int timeout) throws JNIUSBException;

	public native void interruptRead(USBDeviceHandle handle, int endpointAddress, byte[] buffer, int timeout) throws JNIUSBException;
}
