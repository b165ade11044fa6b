/*
 * Waits for a native USB event and looks up the device type in BundleRepository by vendor and
 * product id. It then registers an attached device with JscaEntrance, or unregisters a detached
 * one, before wrapping the event as a JNIUsbEvent. connectedMap, keyed by device address, keeps
 * the device info given at attach time so that detach passes the same object back. Unknown device
 * types and type-0 events raise JNIUSBException instead of returning an event.
 */
package jp.co.beltelio.xcp.hotplugd;

import java.util.HashMap;

import jp.co.beltelio.xcp.jniusb.JNIUSBException;
import jp.co.beltelio.xcp.jniusb.USBDeviceDescriptor;
import jp.co.beltelio.xcp.jniusb.USBDeviceInfo;
import jp.co.beltelio.xcp.jniusb.USBEvent;
import jp.co.beltelio.xcp.jniusb.USBEventMgr;
import jp.co.beltelio.xcp.jscapi.JscAPIException;
import jp.co.beltelio.xcp.jscapi.JscaEntrance;

public class JNIUsbEventSource implements UsbEventSource {

	private HashMap/*<String, USBDeviceInfo>*/ connectedMap = new HashMap();
	
	public UsbEvent poll(long timeout) throws JNIUSBException {

		// The long timeout is narrowed to int for the native call.
		USBEvent usbEvent = USBEventMgr.getEvent((int)timeout);
		
		String type = getType(usbEvent.getUSBDeviceInfo());
		
		// Checked before the event type, so a detach of an unknown device is also rejected and the
		// map is left unchanged.
		if(type == null){
			throw new JNIUSBException("Unknown Type", -110);
		}
		
		// event type 1 is attach, 0 is unknown, anything else is detach
		if (usbEvent.getType() == USBEvent.USB_EVENT_TYPE_ATTACH) {
			try {
				USBDeviceInfo usbDeviceInfo = usbEvent.getUSBDeviceInfo();
				JscaEntrance.connectUSBDevice(usbDeviceInfo, type);
				connectedMap.put(usbDeviceInfo.getAddress(), usbDeviceInfo);
			} catch (JscAPIException e) {
				e.printStackTrace();
				throw new JNIUSBException(e.getMessage());
			}
		}
		else if (usbEvent.getType() != 0) {
			try {
				USBDeviceInfo usbDeviceInfo = usbEvent.getUSBDeviceInfo();
				// Uses the info stored at attach time for this address, not the info carried by
				// the detach event.
				JscaEntrance.disconnectUSBDevice((USBDeviceInfo)connectedMap.get(usbDeviceInfo.getAddress()));
				connectedMap.remove(usbDeviceInfo.getAddress());
			} catch (JscAPIException e) {
				e.printStackTrace();
				throw new JNIUSBException(e.getMessage());
			}
		}
		else {
			throw new JNIUSBException("Unknown Type");
		}
		
		return new JNIUsbEvent(usbEvent);
	}
	
	/**
	 * Returns null when BundleRepository has no type for the vendor and product pair, after
	 * printing the ids to standard error.
	 */
	private String getType(USBDeviceInfo usbDeviceInfo) {
		USBDeviceDescriptor descriptor = usbDeviceInfo.getDescriptor();
		String type =
			BundleRepository.getInstance().
				getType(
					descriptor.getIdVendor(), 
					descriptor.getIdProduct());
		
		if(type == null){
			//should be handled.
			System.err.println("[HotPlug]:Unknown Type, So ignore.["+ descriptor.getIdVendor(
			) + ":" + descriptor.getIdProduct() + "");
		}
		
		return type;
	}

}
