/*
 * Read-only view of one bus: its location, its name, its neighbours through next and prev, and its
 * root device.
 */
package jp.co.beltelio.xcp.hotplugd;

public class UsbBus {
	private int location;
	private String name;
	
	private UsbBus next;
	private UsbBus prev;
	
	// UsbDeviceに依存
	private UsbDevice root_dev;
	
	public int getLocation() {
		return location;
	}
	public String getName() {
		return name;
	}
	public UsbBus getNext() {
		return next;
	}
	public UsbBus getPrev() {
		return prev;
	}
	public UsbDevice getRoot_dev() {
		return root_dev;
	}

}
