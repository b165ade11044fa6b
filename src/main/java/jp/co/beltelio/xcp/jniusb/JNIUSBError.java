/*
 * Holds the message strings for device open, close and set-configuration failures as constants;
 * the private constructor keeps the class from being instantiated.
 */
package jp.co.beltelio.xcp.jniusb;

class JNIUSBError {
	
	private JNIUSBError() {}

	public static final String ERR_USB_DEVICE_OPEN_FAILED = "TODO: ERR_USB_DEVICE_OPEN_FAILED";
	public static final String ERR_USB_DEVICE_CLOSE_FAILED = "TODO: ERR_USB_DEVICE_CLOSE_FAILED";
	public static final String ERR_USB_DEVICE_SET_CONFIGURATION_FAILED = "TODO: ERR_USB_DEVICE_SET_CONFIGURATION_FAILED";
}
