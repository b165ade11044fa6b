/*
 * Holds an interface's class, subclass and protocol codes, set only in the constructor and then
 * read through getters.
 */
package jp.co.beltelio.xcp.hotplugd;

public class UsbInterfaceDescriptor {
	private int bInterfaceClass;
	private int bInterfaceSubClass;
	private int bInterfaceProtocol;
	
	/**
	 * Values are stored as given with no range check, so the getters return exactly what was
	 * passed in.
	 */
	public UsbInterfaceDescriptor(int bInterfaceClass,  int bInterfaceSubClass,  int bInterfaceProtocol) {
		this.bInterfaceClass = bInterfaceClass;
		this.bInterfaceSubClass = bInterfaceSubClass;
		this.bInterfaceProtocol = bInterfaceProtocol;
	}
	
	public int getInterfaceClass() {
		return bInterfaceClass;
	}
	public int getInterfaceProtocol() {
		return bInterfaceProtocol;
	}
	public int getInterfaceSubClass() {
		return bInterfaceSubClass;
	}
}
