/*
 * Holds six USB device descriptor values. The constructor sets them once and only getters read
 * them, so an instance does not change after it is built.
 */
package jp.co.beltelio.xcp.jniusb;

public class USBSearchDevice {
	private int devClass;
	private int devSubClass;
	private int devProtocol;
	private int idVendor;
	private int idProduct;
	/**
	 * All values are kept as the ints passed in, with no range or BCD format check.
	 */
	private int bcdDev;

	public USBSearchDevice(int devClass, int devSubClass, int devProtocol, int idVendor, int idProduct, int bcdDev) {
		this.devClass = devClass;
		this.devSubClass = devSubClass;
		this.devProtocol = devProtocol;
		this.idVendor = idVendor;
		this.idProduct = idProduct;
		this.bcdDev = bcdDev;
	}

	public int getDevClass() {
		return devClass;
	}

	public int getDevSubClass() {
		return devSubClass;
	}

	public int getDevProtocol() {
		return devProtocol;
	}

	public int getIdVendor() {
		return idVendor;
	}

	public int getIdProduct() {
		return idProduct;
	}

	public int getBcdDev() {
		return bcdDev;
	}
}
