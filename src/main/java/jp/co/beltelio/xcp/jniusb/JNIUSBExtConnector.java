package jp.co.beltelio.xcp.jniusb;

public class JNIUSBExtConnector {
	
	static {
		System.loadLibrary("jniusbext");
		self = new JNIUSBExtConnector();
	}
	
	
	private static JNIUSBExtConnector self;

	static JNIUSBExtConnector getInstance() {
		return self;
	}

	private JNIUSBExtConnector() {}
	
	native void jniGetEvent(int i, byte[] buf, byte[] len, byte[] usbfd) throws JNIUSBException;
	native boolean jniGetEventExt(int i, byte[] range, byte[] buf, byte[] usbfd) throws JNIUSBException;
	native void jniAddDevice(int milliseconds, int vendor, int model, int iface, int type, int addr) throws JNIUSBException;
	native int jniGetDeviceNum();
    native int jniGetDeviceMaxNum();

    
    public void getEvent(int i, byte[] buf, byte[] result, byte[] length) throws JNIUSBException{
        jniGetEvent(i, buf, result, length);
    }

    public boolean getEventExt(int i, byte[] range, byte[] buf, byte[] usbfd) throws JNIUSBException{
    	return jniGetEventExt(i, range, buf, usbfd);
    }

    public void addDevice(int milliseconds, int vendor, int model, int iface, int type, int addr) throws JNIUSBException{
        jniAddDevice(milliseconds, vendor, model, iface, type, addr);
    }

    public int getDeviceNum() {
        return jniGetDeviceNum();
    }

    public int getDeviceMaxNum() {
        return jniGetDeviceMaxNum();
    }
}
