/*
 * Loads the jniusbext native library once when the class is initialised and keeps a single
 * instance. Its public methods pass their arguments straight to the matching native methods and
 * return what those return.
 */
package jp.co.beltelio.xcp.jniusb;

public class JNIUSBExtConnector {
	
	static {
		// If the library cannot be found, loadLibrary throws UnsatisfiedLinkError and the class
		// fails to initialise, so getInstance is never reached.
		System.loadLibrary("jniusbext");
		self = new JNIUSBExtConnector();
	}
	
	
	/**
	 * Assigned in the static block above; a declaration without an initializer does not reset it,
	 * so the instance stays set.
	 */
	private static JNIUSBExtConnector self;

	/**
	 * Package-private accessor; the private constructor keeps this the only instance.
	 */
	static JNIUSBExtConnector getInstance() {
		return self;
	}

	private JNIUSBExtConnector() {}
	
	native void jniGetEvent(int timeout, byte[] type, byte[] address, byte[] busAddress) throws JNIUSBException;
	native boolean jniGetEventExt(int timeout, byte[] type, byte[] address, byte[] busAddress) throws JNIUSBException;
	native void jniAddDevice(int devClass, int devSubClass, int devProtocol, int idVendor, int idProduct, int bcdDev) throws JNIUSBException;
	native int jniGetDeviceNum();
    native int jniGetDeviceMaxNum();

    
    public void getEvent(int timeout, byte[] type, byte[] address, byte[] busAddress) throws JNIUSBException{
        jniGetEvent(timeout, type, address, busAddress);
    }

    public boolean getEventExt(int timeout, byte[] type, byte[] address, byte[] busAddress) throws JNIUSBException{
    	return jniGetEventExt(timeout, type, address, busAddress);
    }

    public void addDevice(int devClass, int devSubClass, int devProtocol, int idVendor, int idProduct, int bcdDev) throws JNIUSBException{
        jniAddDevice(devClass, devSubClass, devProtocol, idVendor, idProduct, bcdDev);
    }

    public int getDeviceNum() {
        return jniGetDeviceNum();
    }

    public int getDeviceMaxNum() {
        return jniGetDeviceMaxNum();
    }
}
