/*
 * Runs a console check of JscaEntrance against each USB device listed in a properties file. main
 * reads vendor:product pairs through DeviceID.load and looks up each device with USBCore. It
 * attaches the device as a CCID device, runs test, then detaches it, printing the connected-device
 * count between steps. test opens a reader with a connect ID built by genConnectID, lists card
 * objects, reads one object and the card ID, prints each smart card service, and then disconnects.
 */
package jp.co.beltelio.xcp.jscapi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;

import jp.co.beltelio.xcp.jniusb.USBCore;
import jp.co.beltelio.xcp.jniusb.USBDeviceInfo;
import jp.co.beltelio.xcp.smartcardservice.CardServiceAttributes;
import jp.co.beltelio.xcp.smartcardservice.SignatureCardService;
import jp.co.beltelio.xcp.smartcardservice.SmartCardService;
import jp.co.beltelio.xcp.smartcardservice.SmartCardServiceFactory;

public class TestJscaEntrance {

public static void main(String[] args) {

	// load returns a raw list, hence the cast. The list is empty when the properties file is
	// absent, so the loop then does nothing.
	for (DeviceID device : (ArrayList<DeviceID>) DeviceID.load()) {
		p("Device: " + device);		
		p("vendor: " + device.vendor);		
		p("product: " + device.product);
		// Vendor and product strings are parsed as hex here, outside the try block, so an
		// exception from parsing or lookup is not caught by the per-device handler.
		USBDeviceInfo fake = USBCore.findDevice(
								device.getIntVendor(), device.getIntProduct() );
		
		// An exception from connecting, testing or disconnecting one device is printed, and the
		// loop continues with the next device.
		try {
			p(">>> connected devices: " + JscaEntrance.getConnectedDevices().size());

			p("# connectUSBDevice");
			JscaEntrance.connectUSBDevice(fake, "CCID");
			
			p(">>> connected devices: " + JscaEntrance.getConnectedDevices().size());
			
			test(fake);
			
			p("# disconnectUSBDevice");
			JscaEntrance.disconnectUSBDevice( USBCore.findDevice(
								device.getIntVendor(), device.getIntProduct() ));
			
			p(">>> connected devices: " + JscaEntrance.getConnectedDevices().size());

		} catch (Exception exc) {
			p(exc);
			exc.printStackTrace();
		}
	}
}

static void test(USBDeviceInfo dev) throws Exception {

	p("# connect - " + genConnectID(dev));
	// The one-argument genConnectID always targets interface 0.
	CardReaderHandler reader = JscaEntrance.connect(genConnectID(dev));
	
	p(reader);
	
	p(">>> connected devices: " + JscaEntrance.getConnectedDevices().size());
	
	p("=================================");

	SmartCardService[] services = SmartCardServiceFactory.getInstance(reader.getCard()).getSmartCardServices();

	JscaEntrance.listObjects(reader);
	p("XXXXXXXXXXXXXXXXXXXX readObject: " + JscaEntrance.readObject(reader, "0101"));
	p("# Card ID: " + JscaEntrance.getCardID(reader));

	for (int i=0; i < services.length; i++) {
		SmartCardService svc = services[i];
		p("# SmartCardService."+i+": "+svc);
		p("# name:"+svc.getName());
		p("# id:"+svc.getUniqueId());
		CardServiceAttributes attributes = svc.getAttributes();
		p("# attribute:"+attributes);

		p("---------------------------------");
		
		// Each service that is not a SignatureCardService prints this notice and nothing more.
		if (!(svc instanceof SignatureCardService)) {
			System.out.println("SignatureCardService currentry not supported");
		}
	}

	p("=================================");
	
	p("# disconnect");
	JscaEntrance.disconnect(reader, 0);

	p(">>> connected devices: " + JscaEntrance.getConnectedDevices().size());
}

static String genConnectID(USBDeviceInfo dev) {
	return genConnectID(dev, (byte)0x0);
}

/**
 * Builds "busdir:file:iface" with the interface as at least two hex digits. For example, bus dir
 * "001", file "004" and ifc 0 give "0", padded to "001:004:00". Masking with 0xFF makes (byte)0x8A
 * print "8a" rather than a sign-extended value.
 */
static String genConnectID(USBDeviceInfo dev, byte ifc) {
	String ifc_str = Integer.toHexString(ifc & 0xFF);
	return dev.getBusInfo().getDirname() + ":" + dev.getFilename() + ":"
			+ (ifc_str.length() < 2 ? "0" : "") + ifc_str;
}

static void p(Object it) {
	System.out.println(it);
}

static void todo() {
	p("TODO: not implemented.");
}

static class DeviceID {
	String vendor;
	String product;
	
	/**
	 * Only IO errors are caught. When the file lacks a connect.device key, getProperty yields null
	 * and split throws out of load. The stream is closed in finally even if load fails.
	 */
	static ArrayList load() {
			
		ArrayList ids = new ArrayList();
			
		File confPath = new File("/tmp/jsca/connect.device.properties");
		if (confPath.exists()) {
			try{
				InputStream in = new FileInputStream(confPath);
				Properties prop;
				try {
					prop = new Properties();
					prop.load(in);
				} finally {
					in.close();
				}
				for (String dev: 
							prop.getProperty("connect.device").split(",") ) {
					ids.add(new DeviceID(dev));
				}
			} catch (FileNotFoundException exc) {
				System.err.println(
						"WARNING: properties file not found: " + confPath);
				exc.printStackTrace();
			} catch (IOException exc) {
				System.err.println(
						"WARNING: properties file not accessible: " + confPath);
				exc.printStackTrace();
			}
		}
		return ids;
	}

	DeviceID(String s) {
		if (s == null)
			throw new IllegalArgumentException("null pointer");
		
		// The entry needs exactly one colon, so "04e6:5116" gives vendor "04e6" and product
		// "5116".
		String[] res = s.split(":");
		if (res.length != 2) {
			throw new IllegalArgumentException("parse error - " + s);
		}

		vendor = res[0];
		product = res[1];
	}

	int getIntVendor() {
		// Parses the vendor as hex, so "04e6" gives 1254. A non-hex string throws
		// NumberFormatException.
		return Integer.valueOf(vendor, 16).intValue();
	}

	int getIntProduct() {
		return Integer.valueOf(product, 16).intValue();
	}	

	public String toString() {
		return "VendorID: " + vendor + " ProductID: " + product;
	}
};

}
