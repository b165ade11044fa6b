/*
 * Describes one USB configuration descriptor belonging to a USBDeviceInfo. init passes the
 * descriptor to jni.initConfigDescriptor and then stores the interface addresses. getInterfaces
 * turns each address into a new USBInterfaceInfo that points back to this descriptor.
 * getElementsString prints the fields, with bmAttributes in hex, followed by every interface, so
 * interfaceAddresses must be set before printing.
 */
package jp.co.beltelio.xcp.jniusb;

import java.util.ArrayList;
import java.util.Iterator;

public class USBConfigDescriptor extends Descriptor {

	/**
	 * Printed three levels deep, two below the bus.
	 */
	private static final int INDENT_LEVEL = 3;
	private int wTotalLength;
	private int bNumInterfaces;
	private int bConfigurationValue;
	private int iConfiguration;
	private int bmAttributes;
	private int MaxPower;
	private ArrayList interfaceAddresses;
	
	// Reference
	private USBDeviceInfo device;
	
	public USBConfigDescriptor(byte[] address, USBDeviceInfo device) {
		super(address);
		// Kept as given so interfaces can reach their device through getDevice.
		this.device = device;
	}

	void init() {
		jni.initConfigDescriptor(this);
		// Read only after initConfigDescriptor has run on this descriptor.
		this.interfaceAddresses = jni.getInterfacAddreses(this);
	}

	String getElementsString(StringBuffer sb) {
    	sb.append(format("bLength", bLength))
    	  .append(format("bDescriptorType", bDescriptorType))
    	  .append(format("wTotalLength", wTotalLength))
    	  .append(format("bNumInterfaces", bNumInterfaces))
    	  .append(format("bConfigurationValue", bConfigurationValue))
    	  .append(format("iConfiguration", iConfiguration))
          .append(format("bmAttributes", USBStructPrintUtil.toHexString(bmAttributes)))
    	  .append(format("MaxPower", MaxPower));
        // Builds fresh interface objects on each print, one per stored address, in list order.
        for (Iterator ite = getInterfaces().iterator(); ite.hasNext();) {
			USBInterfaceInfo itg = (USBInterfaceInfo) ite.next();
    		sb.append(format("USBInterface", "interface >>")).append(itg);
        }
    	return sb.toString();
	}
	
	int getIndentLevel() {
		return INDENT_LEVEL;
	}
	
	public int getWTotalLength() {
		return wTotalLength;
	}
	public int getBNumInterfaces() {
		return bNumInterfaces;
	}
	public int getBConfigurationValue() {
		return bConfigurationValue;
	}
	public int getIConfiguration() {
		return iConfiguration;
	}
	public int getBmAttributes() {
		return bmAttributes;
	}
	public int getMaxPower() {
		return MaxPower;
	}
	/**
	 * An empty address list yields an empty result; a null one cannot be iterated.
	 */
	public ArrayList getInterfaces() {
		ArrayList interfaces = new ArrayList();
        for (Iterator ite = this.interfaceAddresses.iterator(); ite.hasNext();) {
			byte[] interfaceAddress = (byte[])ite.next();
			interfaces.add(new USBInterfaceInfo(interfaceAddress, this));
		}
		return interfaces;
	}


	void setWTotalLength(int wTotalLength) {
		this.wTotalLength = wTotalLength;
	}
	void setBNumInterfaces(int bNumInterfaces) {
		this.bNumInterfaces = bNumInterfaces;
	}
	void setBConfigurationValue(int bConfigurationValue) {
		this.bConfigurationValue = bConfigurationValue;
	}
	void setIConfiguration(int iConfiguration) {
		this.iConfiguration = iConfiguration;
	}
	void setBmAttributes(int bmAttributes) {
		this.bmAttributes = bmAttributes;
	}
	void setMaxPower(int maxPower) {
		MaxPower = maxPower;
	}
	/**
	 * Replaces the stored list, so later getInterfaces calls build objects from these addresses.
	 */
	void setInterfaces(ArrayList addresses) {
		this.interfaceAddresses = addresses;
	}

	/**
	 * Returns the device given at construction.
	 */
	public USBDeviceInfo getDevice() {
		return this.device;
	}
	
}
