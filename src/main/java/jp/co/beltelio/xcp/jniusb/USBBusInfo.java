/*
 * Describes one USB bus. init hands the bus to jni.initUsbBus and then stores the device addresses
 * and root device address it gets back. getDevices and getRootDevice build new USBDeviceInfo
 * objects from those addresses on every call, each linked to this bus, and getElementsString
 * prints them. init or the setters must run before these getters, since they read the stored
 * addresses.
 */
package jp.co.beltelio.xcp.jniusb;

import java.util.ArrayList;
import java.util.Iterator;

public class USBBusInfo extends USBStruct {

	/**
	 * Nesting depth used when printing; the bus sits at 1, above the configuration descriptor at
	 * 3.
	 */
	private static final int INDENT_LEVEL = 1;
	private String dirname;
	private ArrayList deviceAddresses;
	private int location;
	private byte[] rootDeviceAddress;
	
	public USBBusInfo(byte[] address) {
		super(address);
	}

	void init() {
		jni.initUsbBus(this);

		// Runs after initUsbBus so the bus is initialised before its addresses are read.
		this.deviceAddresses = jni.getDeviceAddresses(this);
		this.rootDeviceAddress = jni.getRootDeviceAddress(this);
	}

	String getElementsString(StringBuffer sb) {
		sb.append(format("dirname", this.dirname));
        // Each device follows a "device >>" marker; the root device is printed after the location.
        for (Iterator ite = getDevices().iterator(); ite.hasNext();) {
        	USBDeviceInfo device = (USBDeviceInfo) ite.next();
    		sb.append(format("USBDevice", "device >>")).append(device);
        }
    	sb.append(format("location", this.location))
    	  .append(format("USBDevice", "root_dev >>")).append(getRootDevice());
    	return sb.toString();
	}
	
	int getIndentLevel() {
		return INDENT_LEVEL;
	}
	
	public String getDirname() {
		return dirname;
	}
	
	public ArrayList getDevices() {
		ArrayList devices = new ArrayList();
        // Needs deviceAddresses to be set by init or setDevices; a null list cannot be iterated.
        for (Iterator ite = this.deviceAddresses.iterator(); ite.hasNext();) {
			byte[] deviceAddress = (byte[])ite.next();
			devices.add(new USBDeviceInfo(deviceAddress, this));
		}
		
		return devices;
	}
	
	public int getLocation() {
		return location;
	}
	
	public USBDeviceInfo getRootDevice() {
		// Every call returns a new object, so two calls give distinct instances for the same
		// address.
		return new USBDeviceInfo(this.rootDeviceAddress, this);
	} 
	
	void setDirname(String dirname) {
		this.dirname = dirname;
	}
	
	void setDevices(ArrayList deviceAddresses) {
		this.deviceAddresses = deviceAddresses;
	}
	
	void setLocation(int location) {
		this.location = location;
	}
	
	void setRootDevice(byte[] rootDeviceAddress) {
		this.rootDeviceAddress = rootDeviceAddress;
	}
}
