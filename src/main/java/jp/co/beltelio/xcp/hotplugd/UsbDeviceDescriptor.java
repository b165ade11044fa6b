/*
 * Read-only identity of a device: vendor and product IDs, plus class, subclass and protocol codes.
 */
package jp.co.beltelio.xcp.hotplugd;

public interface UsbDeviceDescriptor {

	public int getIdVendor();

	public int getIdProduct();

	public int getDeviceClass();

	public int getDeviceSubClass();
	
	public int getDeviceProtocol();
}
