/*
 * Holds one device's state, exposed through getters only: its device number, open count, file
 * name, bus, neighbouring devices through next and prev, configuration descriptor, and its child
 * devices with their count.
 */
package jp.co.beltelio.xcp.hotplugd;

public class UsbDevice {
	private int devnum;
	/**
	 * Every instance starts with the same mock descriptor built from fixed constructor arguments.
	 */
	private MockUsbDeviceDescriptor deviceDescriptor =
	   new MockUsbDeviceDescriptor(0,0,0,0x1234,0x5678,0);
	
	private int openCount;
	
	private String filename;
	private int deviceNo;
	
	private UsbBus bus;
	private UsbDevice next;
	private UsbDevice prev;
	
	// UsbConfigDescriptorに依存
	private UsbConfigDescriptor configDescriptor;
	
	// 自身に依存
	private int num_children;
	/**
	 * getChildren returns this array itself, so a caller's writes into it change this device's
	 * children.
	 */
	private UsbDevice children[];
	
	public UsbBus getBus() {
		return bus;
	}
	public UsbDevice[] getChildren() {
		return children;
	}
	public UsbConfigDescriptor getConfigDescriptor() {
		return configDescriptor;
	}
	public MockUsbDeviceDescriptor getDeviceDescriptor() {
		return deviceDescriptor;
	}
	public int getDeviceNo() {
		return deviceNo;
	}
	public int getDevnum() {
		return devnum;
	}
	public String getFilename() {
		return filename;
	}
	public UsbDevice getNext() {
		return next;
	}
	public int getNum_children() {
		return num_children;
	}
	public int getOpenCount() {
		return openCount;
	}
	public UsbDevice getPrev() {
		return prev;
	}
}
