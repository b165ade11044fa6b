/*
 * Wraps a native USBEvent as a UsbEvent: any type other than the attach constant is reported as
 * DETACHED, the descriptor is wrapped in a JNIUsbDeviceDescriptor, and getBus returns a new UsbBus
 * on each call.
 */
package jp.co.beltelio.xcp.hotplugd;

import jp.co.beltelio.xcp.jniusb.USBEvent;

public class JNIUsbEvent implements UsbEvent {

	private EventType type;
	private UsbDeviceDescriptor descriptor;
	
	public JNIUsbEvent(USBEvent usbEvent) {
		// event type 1 means attached
		if (usbEvent.getType() == USBEvent.USB_EVENT_TYPE_ATTACH) {
			type = EventType.ATTACHED;
		} else {
			type = EventType.DETACHED;
		}
		
		descriptor = new JNIUsbDeviceDescriptor(usbEvent.getUSBDeviceInfo().getDescriptor());
		
	}
	public UsbDeviceDescriptor getDeviceDescriptor() {
		return descriptor;
	}

	public EventType getEventType() {
		return type;
	}

	public UsbBus getBus() {
		return new UsbBus();
	}

}
