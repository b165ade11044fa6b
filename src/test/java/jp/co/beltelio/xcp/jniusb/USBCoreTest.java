/*
 * Checks the USB layer against the simulated host. It runs the connector test program in this JVM
 * and again in another run where the device list is empty. It also walks the descriptor tree of
 * the reader found by vendor and product ids.
 */
package jp.co.beltelio.xcp.jniusb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import jp.co.beltelio.xcp.TestIO;

/**
 * The USB layer over the simulated host of the test run
 * (XCP_USB_DEVICES=05e3:0608:09,04e6:511a:0b).
 */
public class USBCoreTest {

    @Test
    public void connectorTestProgramRunsEveryStep() throws Exception {
        // Everything the program prints to standard output is captured and searched for one marker
        // from each of its steps.
        String out = TestIO.captureOut(new TestIO.Task() {
            public void run() throws Exception {
                JNIUSBConnectorTest.main(new String[0]);
            }
        });
        // The vendor id is printed without its leading zero, as "0x4e6".
        assertTrue(out, out.contains("idVendor: 0x4e6"));
        assertTrue(out, out.contains("Hit TargetDevice !!"));
        assertTrue(out, out.contains("Port4 Status: 00 00 00 00"));
        assertTrue(out, out.contains("Result of BulkRead: 00 00 00 00 00 00 00 00 00 00"));
        assertTrue(out, out.contains("Slot0 CurrentStatus: Disconnected"));
        assertTrue(out, out.contains("END: testPowerOn"));
    }

    @Test
    public void connectorTestProgramReportsAbsentDevices() throws Exception {
        // An empty XCP_USB_DEVICES for this run leaves the simulated host with no devices, so both
        // absence messages must appear and no exception may be printed.
        Map env = new HashMap();
        env.put("XCP_USB_DEVICES", "");
        String out = TestIO.run(new File("."), env, null,
                new String[] { JNIUSBConnectorTest.class.getName() });
        assertTrue(out, out.contains("USB2.0 Hub is not connected."));
        assertTrue(out, out.contains("CardReader is not connected."));
        assertTrue(out, out.contains("END: testPowerOn"));
        assertTrue(out, !out.contains("Exception"));
    }

    @Test
    public void findsDevicesAndTheirDescriptorTree() {
        // Follows reader, then configuration 0, interface 0, alternate setting 0 and its
        // endpoints, each list holding raw objects that need casts.
        USBDeviceInfo reader = USBCore.findDevice(0x04e6, 0x511a);
        assertEquals("001", reader.getBusInfo().getDirname());
        USBConfigDescriptor config = (USBConfigDescriptor) reader.getConfigurations().get(0);
        USBInterfaceInfo usbInterface = (USBInterfaceInfo) config.getInterfaces().get(0);
        USBInterfaceDescriptor altsetting = (USBInterfaceDescriptor) usbInterface.getAltsettings().get(0);
        assertEquals(0x0b, altsetting.getBInterfaceClass());
        assertEquals(3, altsetting.getEndpoints().size());
        // The second of the three endpoints has address 0x82.
        assertEquals(0x82, ((USBEndpointDescriptor) altsetting.getEndpoints().get(1)).getBEndpointAddress());
        // A second lookup of the same ids returns an equal device.
        assertEquals(reader, USBCore.findDevice(0x04e6, 0x511a));
        // An id pair the host does not list gives null, not an exception.
        assertNull(USBCore.findDevice(0x04e6, 0x0001));
    }
}
