/*
 * Adapts a JNI USB device descriptor to the UsbDeviceDescriptor interface by forwarding each
 * getter to the wrapped object. The class, subclass and protocol getters read its b-prefixed
 * fields.
 */
package jp.co.beltelio.xcp.hotplugd;

import jp.co.beltelio.xcp.jniusb.USBDeviceDescriptor;

public class JNIUsbDeviceDescriptor implements UsbDeviceDescriptor {
	private USBDeviceDescriptor descriptor;
	
	/**
	 * Package-private, so only code in this package can wrap a descriptor.
	 */
	JNIUsbDeviceDescriptor(USBDeviceDescriptor descriptor) {
		this.descriptor = descriptor;
	}

	public int getIdProduct() {
		return descriptor.getIdProduct();
	}

	public int getIdVendor() {
		return descriptor.getIdVendor();
	}

	public int getDeviceClass() {
		return descriptor.getBDeviceClass();
	}

	public int getDeviceProtocol() {
		return descriptor.getBDeviceProtocol();
	}

	public int getDeviceSubClass() {
		return descriptor.getBDeviceSubClass();
	}

}
