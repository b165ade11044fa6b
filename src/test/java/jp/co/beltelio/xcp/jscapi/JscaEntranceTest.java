/*
 * Tests the static JscaEntrance API over shared mock terminals. Before each test a mock provider
 * is added, test mode is switched on and the default mock terminals are handed in; after each test
 * both are undone so static state does not carry into the next test. The tests cover a whole card
 * session, removed cards and cards without services, the return code of each refusal, the last
 * error code kept by the print-exception wrapper, USB devices connected through a provider, card
 * module installation and the TestJscaEntrance program driven by a configuration file.
 */
package jp.co.beltelio.xcp.jscapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.security.Security;

import javax.crypto.Cipher;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jp.co.beltelio.xcp.TestIO;
import jp.co.beltelio.xcp.framework.moduleloader.CardModuleInfo;
import jp.co.beltelio.xcp.jniusb.USBCore;
import jp.co.beltelio.xcp.jniusb.USBDeviceInfo;
import jp.co.beltelio.xcp.smartcardio.mock.MockCard;
import jp.co.beltelio.xcp.smartcardio.mock.MockCardTerminal;
import jp.co.beltelio.xcp.smartcardservice.ObjectHandle;
import jp.co.beltelio.xcp.smartcardservice.Pin;
import jp.co.beltelio.xcp.smartcardservice.PublicKeyHandle;
import jp.co.beltelio.xcp.smartcardservice.mock.MockSecureCardService;
import jp.co.beltelio.xcp.smartcardservice.mock.MockSmartCardServiceProvider;
import jp.co.beltelio.xcp.smartcardservice.mock.MockUltimateSmartCardService;
import jp.co.beltelio.xcp.smartcardservice.mock.MockUtility;
import jp.co.beltelio.xcp.tools.TestCardModule;

public class JscaEntranceTest {

    /**
     * Codes passed to the API for the PIN kind, the algorithm and the disconnect mode. The tests
     * show that other values (PIN kind 7, algorithm 2, mode 9) are refused with
     * SC_INVALID_PARAMETER.
     */
    private static final int USER_PIN = 0;
    private static final int RSA1024 = 1;
    private static final int RESET = 0;
    private static final int LEAVE = 1;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each test instance gets its own provider, removed again by name afterwards.
     */
    private final MockSmartCardServiceProvider provider = new MockSmartCardServiceProvider();

    @Before
    public void useTheMockTerminals() {
        Security.addProvider(provider);
        JscaEntrance.testInitialize(true);
        JscaEntrance.testSetTerminals(MockUtility.getInstance().getDefaultTerminals());
    }

    @After
    public void leaveTestMode() {
        JscaEntrance.testInitialize(false);
        Security.removeProvider(provider.getName());
    }

    private static void assertReturnCode(int code, JscAPIException e) {
        assertEquals(code, e.getReturnCode());
    }

    @Test
    public void connectsReadsVerifiesCryptsAndDisconnectsACard() throws Exception {
        assertArrayEquals(new String[] { "MockTerminal-00", "MockTerminal-01", "MockTerminal-02" },
                JscaEntrance.listReaders());
        CardReaderHandler handler = JscaEntrance.connect("MockTerminal-00");
        // A card that is present and has a service reports status 2; after the card is pulled, the
        // next test expects 1.
        assertEquals(2, JscaEntrance.getStatus(handler));
        assertEquals("MockUltimateSmartCardService", JscaEntrance.getCardName(handler));
        assertEquals(handler.getService().getUniqueId(), JscaEntrance.getCardID(handler));

        ObjectHandle[] objects = JscaEntrance.listObjects(handler);
        assertEquals(1, objects.length);
        PublicKeyHandle publicKey = (PublicKeyHandle) objects[0];
        String id = publicKey.getObjectId();
        assertArrayEquals(publicKey.getBytes(), JscaEntrance.readObject(handler, id));
        // An unknown object id yields an empty array, not an exception.
        assertEquals(0, JscaEntrance.readObject(handler, "no such object").length);

        JscaEntrance.verifyPIN(handler, USER_PIN, "1234".getBytes());
        // The PIN is verified first. Decrypting the result with the card's public key gives back
        // the plaintext, so crypt applies the matching private key with PKCS#1 padding.
        byte[] encrypted = JscaEntrance.crypt(handler, id, RSA1024, "secret".getBytes());
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, publicKey.getPublicKey());
        assertArrayEquals("secret".getBytes(), cipher.doFinal(encrypted));

        // RESET clears the handler's card. A fresh connection closed with LEAVE clears its service
        // instead.
        JscaEntrance.disconnect(handler, RESET);
        assertNull(handler.getCard());
        handler = JscaEntrance.connect("MockTerminal-00");
        JscaEntrance.disconnect(handler, LEAVE);
        assertNull(handler.getService());
    }

    @Test
    public void reportsRemovedCardsAndCardsWithoutServices() throws Exception {
        MockCardTerminal terminal = MockUtility.getInstance().getDefaultTerminal(0);
        MockCard card = MockUtility.getInstance().getDefaultCard(0);
        CardReaderHandler handler = JscaEntrance.connect("MockTerminal-00");
        // The mock terminals come from a shared singleton, so the card is put back in the finally
        // block; otherwise later tests would find the terminal empty.
        terminal.removeCard();
        try {
            assertEquals(1, JscaEntrance.getStatus(handler));
            // A new connect to the emptied terminal throws SC_REMOVED, while the existing handler
            // only reports status 1.
            JscaEntrance.connect("MockTerminal-00");
            fail();
        } catch (JscAPIException e) {
            assertReturnCode(JscAPIException.SC_REMOVED, e);
        } finally {
            terminal.presentCard(card);
        }
        JscaEntrance.disconnect(handler, RESET);

        // MockTerminal-01 holds a card with no card service, so its name and id are both null
        // rather than an error.
        handler = JscaEntrance.connect("MockTerminal-01");
        assertNull(JscaEntrance.getCardName(handler));
        assertNull(JscaEntrance.getCardID(handler));
        JscaEntrance.disconnect(handler, RESET);
        assertNull(handler.getCard());
        handler = JscaEntrance.connect("MockTerminal-01");
        JscaEntrance.disconnect(handler, LEAVE);
    }

    @Test
    public void returnsTheErrorCodeOfEachRefusal() throws Exception {
        try {
            JscaEntrance.connect("NoSuchReader");
            fail();
        } catch (JscAPIException e) {
            assertReturnCode(JscAPIException.SC_INVALID_PARAMETER, e);
        }
        CardReaderHandler handler = JscaEntrance.connect("MockTerminal-00");
        MockUltimateSmartCardService service = (MockUltimateSmartCardService) handler.getService();
        try {
            JscaEntrance.verifyPIN(handler, 7, "1234".getBytes());
            fail();
        } catch (JscAPIException e) {
            assertReturnCode(JscAPIException.SC_INVALID_PARAMETER, e);
        }
        // A policy that refuses PIN activation turns verification into SC_INVALID_PIN. The policy
        // is cleared in the finally block so the service behaves normally for the steps after it.
        service.setPolicy(new MockSecureCardService.Policy() {
            public boolean setActivatePin(Pin pin) {
                return false;
            }
        });
        try {
            JscaEntrance.verifyPIN(handler, USER_PIN, "0000".getBytes());
            fail();
        } catch (JscAPIException e) {
            assertReturnCode(JscAPIException.SC_INVALID_PIN, e);
        } finally {
            service.setPolicy(null);
        }
        String id = JscaEntrance.listObjects(handler)[0].getObjectId();
        try {
            JscaEntrance.crypt(handler, id, 2, "secret".getBytes());
            fail();
        } catch (JscAPIException e) {
            assertReturnCode(JscAPIException.SC_INVALID_PARAMETER, e);
        }
        try {
            JscaEntrance.disconnect(handler, 9);
            fail();
        } catch (JscAPIException e) {
            assertReturnCode(JscAPIException.SC_INVALID_PARAMETER, e);
        }
        try {
            // A null USB device is refused as an invalid parameter before any provider lookup.
            JscaEntrance.connectUSBDevice(null, "TestCard");
            fail();
        } catch (JscAPIException e) {
            assertReturnCode(JscAPIException.SC_INVALID_PARAMETER, e);
        }
    }

    @Test
    public void wrapperKeepsTheLastErrorCode() throws Throwable {
        // The last error code is static, so it is reset to 0 first; the check below then proves
        // that successful calls leave it at 0.
        JscaEntrancePrintExceptionWrapper.resetLastErrorCode();
        CardReaderHandler handler = JscaEntrancePrintExceptionWrapper.connect("MockTerminal-02");
        assertEquals("MockKeyStoreCardService", JscaEntrancePrintExceptionWrapper.getCardName(handler));
        JscaEntrancePrintExceptionWrapper.disconnect(handler, RESET);
        assertEquals(0, JscaEntrancePrintExceptionWrapper.getLastErrorCode());
        try {
            JscaEntrancePrintExceptionWrapper.connect("NoSuchReader");
            fail();
        } catch (JscAPIException e) {
            assertEquals(JscAPIException.SC_INVALID_PARAMETER, JscaEntrancePrintExceptionWrapper.getLastErrorCode());
        }
        try {
            // A null handler raises NullPointerException, which the wrapper lets through while
            // recording SC_INTERNAL_ERROR.
            JscaEntrancePrintExceptionWrapper.getStatus(null);
            fail();
        } catch (NullPointerException e) {
            assertEquals(JscAPIException.SC_INTERNAL_ERROR, JscaEntrancePrintExceptionWrapper.getLastErrorCode());
        }
    }

    @Test
    public void connectsUsbDevicesThroughTheProviderOfTheirType() throws Exception {
        // Test mode is off here, so the reader list below comes from the connected device's
        // provider ("TestCard-Reader") instead of the mock terminals.
        JscaEntrance.testInitialize(false);
        TestCardModule module = new TestCardModule();
        Security.addProvider(module);
        USBDeviceInfo device = USBCore.findDevice(0x04e6, 0x511a);
        try {
            JscaEntrance.connectUSBDevice(device, TestCardModule.TYPE);
            assertTrue(JscaEntrance.getConnectedDevices().containsKey(device));
            assertArrayEquals(new String[] { "TestCard-Reader" }, JscaEntrance.listReaders());
            try {
                // A type with no provider gives SC_INTERNAL_ERROR even though the device is
                // already connected.
                JscaEntrance.connectUSBDevice(device, "NoSuchType");
                fail();
            } catch (JscAPIException e) {
                assertReturnCode(JscAPIException.SC_INTERNAL_ERROR, e);
            }
        } finally {
            // Cleanup runs even on failure, and afterwards the map of connected devices must be
            // empty.
            JscaEntrance.disconnectUSBDevice(device);
            Security.removeProvider(module.getName());
        }
        assertTrue(JscaEntrance.getConnectedDevices().isEmpty());
    }

    @Test
    public void installsListsAndUninstallsCardModules() throws Exception {
        // Installing writes filePath.properties under a "tmp" folder in the working directory,
        // which the finally block deletes together with the folder.
        File repository = new File("tmp");
        repository.mkdir();
        String jar = TestCardModule.jar(folder.newFile("module.jar")).getPath();
        try {
            JscaEntrance.installCardModule(jar);
            CardModuleInfo[] modules = JscaEntrance.listCardModule();
            assertEquals(1, modules.length);
            // A module prints as its name, info and version joined by commas.
            assertEquals("TestCardModule,XCP tests,1.0", modules[0].toString());
            assertNotNull(Security.getProvider(TestCardModule.NAME));
            try {
                // Installing the same jar twice, like uninstalling twice below, gives
                // SC_REPOSITORY_ERROR.
                JscaEntrance.installCardModule(jar);
                fail();
            } catch (JscAPIException e) {
                assertReturnCode(JscAPIException.SC_REPOSITORY_ERROR, e);
            }
            JscaEntrance.uninstallCardModule(TestCardModule.NAME, "XCP tests", 1.0);
            assertEquals(0, JscaEntrance.listCardModule().length);
            assertNull(Security.getProvider(TestCardModule.NAME));
            try {
                JscaEntrance.uninstallCardModule(TestCardModule.NAME, "XCP tests", 1.0);
                fail();
            } catch (JscAPIException e) {
                assertReturnCode(JscAPIException.SC_REPOSITORY_ERROR, e);
            }
        } finally {
            new File(repository, "filePath.properties").delete();
            repository.delete();
        }
    }

    @Test
    public void usbTestProgramConnectsTheConfiguredReaderWithItsDriverType() throws Exception {
        // The program reads this fixed path. Any content already there is saved and written back,
        // and the folder is removed only if this test created it.
        File config = new File("/tmp/jsca/connect.device.properties");
        String before = config.exists() ? TestIO.readAll(new FileInputStream(config)) : null;
        boolean madeFolder = config.getParentFile().mkdirs();
        TestIO.write(config, "connect.device=04e6:511a\n");
        String output;
        try {
            output = TestIO.captureOut(new TestIO.Task() {
                public void run() {
                    TestJscaEntrance.main(new String[0]);
                }
            });
        } finally {
            if (before != null) {
                TestIO.write(config, before);
            } else {
                config.delete();
            }
            if (madeFolder) {
                config.getParentFile().delete();
            }
        }
        // The program prints a header for each step, so its output shows that the connect step
        // ran.
        assertTrue(output, output.contains("# connectUSBDevice"));
        // no driver plugin for the type "CCID" is installed here
        assertTrue(output, output.contains("JscAPIException: java.security.NoSuchAlgorithmException"));
    }
}
