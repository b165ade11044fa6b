/*
 * Tests that a USB driver-info repository, filled from properties under the "TerminalFactory.Svc."
 * prefix, registers indexed driver entries, picks an entry for a device descriptor and rejects
 * malformed entries. The helper builds one indexed entry. The first test merges three entries,
 * adds class keys to two of them, matches mock descriptors and compares the printed listing. The
 * second test checks the exception messages for a missing key and a badly written hex number.
 */
package jp.co.beltelio.xcp.hotplugd.driverinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Properties;

import org.junit.Test;

import jp.co.beltelio.xcp.TestIO;
import jp.co.beltelio.xcp.hotplugd.MockUsbDeviceDescriptor;

public class USBDriverInfoRepositoryTest {

    private static final String BASE = "TerminalFactory.Svc.";

    /**
     * Every key ends in the index, so entries built with different indexes can be merged into one
     * Properties. The product id is "0x000" plus the index, so index 2 gives "0x0002"; only
     * single-digit indexes keep four hex digits.
     */
    private static Properties driver(int index, String type) {
        Properties p = new Properties();
        p.setProperty(BASE + "FriendlyName." + index, "Reader " + index);
        p.setProperty(BASE + "Type." + index, type);
        p.setProperty(BASE + "VendorID." + index, "0x04e6");
        p.setProperty(BASE + "ProductID." + index, "0x000" + index);
        return p;
    }

    @Test
    public void registersDeviceInterfaceAndVendorEntriesAndMatchesDevices() throws Exception {
        Properties p = driver(0, "Contact");
        p.putAll(driver(1, "Contactless"));
        p.putAll(driver(2, "Biometrics"));
        // Entry 0 gets a device class and entry 1 an interface class. Entry 2 keeps only vendor
        // and product ids, and the assertions show it matching as USBDriverInfoV.
        p.setProperty(BASE + "DeviceClass.0", "0x0b");
        p.setProperty(BASE + "InterfaceClass.1", "0x0e");
        final USBDriverInfoRepository repository = new USBDriverInfoRepository(true);
        assertTrue(repository.register(p));

        // The vendor and product here (0x1111, 0x2222) belong to no entry, so entry 0 is matched
        // on its device class 0x0b alone.
        USBDriverInfo d = repository.getDriver(new MockUsbDeviceDescriptor(0x0b, 0, 0, 0x1111, 0x2222, 0));
        assertTrue(d instanceof USBDriverInfoD);
        assertEquals("Contact", d.getTerminalType());
        USBDriverInfo i = repository.getDriver(new MockUsbDeviceDescriptor(0, 0, 0, 0x04e6, 0x0001, 0));
        assertTrue(i instanceof USBDriverInfoI);
        USBDriverInfo v = repository.getDriver(new MockUsbDeviceDescriptor(0xff, 0, 0, 0x04e6, 0x0002, 0));
        assertTrue(v instanceof USBDriverInfoV);
        assertEquals("Biometrics", v.getTerminalType());
        // The service name returned is "Svc", the segment between "TerminalFactory." and the key
        // names.
        assertEquals("Svc", repository.getService(new MockUsbDeviceDescriptor(0, 0, 0, 0x04e6, 0x0002, 0)));
        // Product 0x0003 has no entry, so there is no service and the result is null.
        assertNull(repository.getService(new MockUsbDeviceDescriptor(0xff, 0, 0, 0x04e6, 0x0003, 0)));

        String listed = TestIO.captureOut(new TestIO.Task() {
            public void run() {
                repository.listRegisteredDrivers();
            }
        });
        // The listing prints numbers in decimal: 11 is 0x0b, 14 is 0x0e, and 1254:1 and 1254:2 are
        // vendor 0x04e6 with products 1 and 2.
        assertEquals("Reader 0(D)11:0:65535\nReader 1(I)14:0:65535:1254:1\nReader 2(V)1254:2\n", listed);
    }

    @Test
    public void refusesADriverWithoutItsRequiredKeys() throws Exception {
        Properties p = driver(0, "Contact");
        p.remove(BASE + "Type.0");
        try {
            new USBDriverInfoRepository(true).register(p);
            fail();
        } catch (USBDriverInfoException e) {
            // With Type.0 removed, registration throws rather than returning false.
            assertEquals("Type. is empty.", e.getMessage());
        }
        p = driver(0, "Contact");
        // The vendor id lacks the "0x" prefix, so parsing it is refused.
        p.setProperty(BASE + "VendorID.0", "04e6");
        try {
            new USBDriverInfoRepository(true).register(p);
            fail();
        } catch (USBDriverInfoException e) {
            assertEquals("Hex number must be start with \"0x\"", e.getMessage());
        }
    }
}
