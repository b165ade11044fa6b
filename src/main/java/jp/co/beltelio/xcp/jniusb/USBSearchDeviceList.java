/*
 * Singleton facade whose static methods forward device search criteria and device-count queries to
 * the shared JNIUSBExtConnector instance. addDevice copies the six match fields out of a
 * USBSearchDevice and passes them to the connector in a fixed order.
 */
package jp.co.beltelio.xcp.jniusb;

public class USBSearchDeviceList {

	public static final int USB_SDL_NOTIFY_ALL = 0xFFFF;

	private static USBSearchDeviceList self = new USBSearchDeviceList();
	private static JNIUSBExtConnector jniext = JNIUSBExtConnector.getInstance();

	public static USBSearchDeviceList getInstance() {
		return self;
	}

	private USBSearchDeviceList() {
	}

	/**
	 * Any JNIUSBException raised by the connector propagates to the caller unchanged.
	 */
	public static void addDevice(USBSearchDevice device) throws JNIUSBException {
		int devClass = device.getDevClass();
		int devSubClass = device.getDevSubClass();
		int devProtocol = device.getDevProtocol();
		int idVendor = device.getIdVendor();
		int idProduct = device.getIdProduct();
		int bcdDev = device.getBcdDev();

		jniext.addDevice(devClass, devSubClass, devProtocol,
						 idVendor, idProduct, bcdDev);
	}

	public static int getDeviceNum() {
		return jniext.getDeviceNum();
	}

	public static int getDeviceMaxNum() {
		return jniext.getDeviceMaxNum();
	}
}
