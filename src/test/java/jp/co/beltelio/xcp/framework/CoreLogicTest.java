/*
 * Tests CoreLogic's handle layer against mock card terminals and a mock card-service provider.
 * Before each test the provider is added to java.security.Security, and after it the provider is
 * removed by name, so its services are there only while a test runs. terminals() builds the
 * handles anew on each call from the mock utility's default terminals. Going by the assertions,
 * MockTerminal-00 holds a card with one full service, MockTerminal-01 offers no service, and
 * MockTerminal-02 offers a key-store service.
 */
package jp.co.beltelio.xcp.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.security.Security;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import jp.co.beltelio.xcp.smartcardio.mock.MockTerminalFactoryProvider;
import jp.co.beltelio.xcp.smartcardservice.KeyPairEntry;
import jp.co.beltelio.xcp.smartcardservice.Pin;
import jp.co.beltelio.xcp.smartcardservice.mock.MockSmartCardServiceProvider;
import jp.co.beltelio.xcp.smartcardservice.mock.MockUtility;

public class CoreLogicTest {

    /**
     * One instance serves both hooks; removal looks it up by its name.
     */
    private final MockSmartCardServiceProvider provider = new MockSmartCardServiceProvider();

    @Before
    public void installCardServices() {
        Security.addProvider(provider);
    }

    @After
    public void removeCardServices() {
        Security.removeProvider(provider.getName());
    }

    private static CardTerminalsHandle terminals() throws Exception {
        return CoreLogic.getInstance("Mock", MockUtility.getInstance().getDefaultTerminals(),
                new MockTerminalFactoryProvider()).getCardTerminals();
    }

    @Test
    public void signsVerifiesAndCryptsThroughTheHandles() throws Exception {
        // The list holds three readers in order, so index 2 is MockTerminal-02.
        CardTerminalHandle[] list = terminals().list();
        assertEquals(3, list.length);
        assertEquals("MockTerminal-02", list[2].getName());
        CardTerminalHandle terminal = terminals().getCardTerminal("MockTerminal-00");
        assertTrue(terminal.isCardPresent());
        CardServiceHandle[] services = terminal.getCardServices();
        assertEquals(1, services.length);
        CardServiceHandle service = services[0];

        assertNotNull(service.getAttributes());
        // The mock service accepts user PIN 1234, and the tests then read its objects and keys:
        // two objects, no certificates.
        assertTrue(service.setActivatePin(new Pin(Pin.TYPE_USER_PIN, "1234".getBytes())));
        assertEquals(2, service.getObjectHandleList().length);
        assertEquals(0, service.getCertificateHandleList().length);
        KeyPairEntry keys = service.getKeyPairEntries()[0];

        byte[] data = "data to sign".getBytes();
        byte[] signature = service.sign(keys.getPrivate(), data, "SHA1");
        assertTrue(service.verify(keys.getPublic(), signature, data, "SHA1"));
        // verify answers false for data that differs from what was signed; it does not throw.
        assertFalse(service.verify(keys.getPublic(), signature, "other data".getBytes(), "SHA1"));

        byte[] encrypted = service.encrypt(keys.getPublic(), data, 0, data.length);
        // Encryption must change the bytes, and decryption with the matching private key must give
        // back the original data.
        assertFalse(java.util.Arrays.equals(data, encrypted));
        assertArrayEquals(data, service.decrypt(keys.getPrivate(), encrypted, 0, encrypted.length));
    }

    @Test
    public void answersForServicesACardDoesNotOffer() throws Exception {
        assertNull(terminals().getCardTerminal("NoSuchTerminal"));
        assertEquals(0, terminals().getCardTerminal("MockTerminal-01").getCardServices().length);
        CardServiceHandle keyStore = terminals().getCardTerminal("MockTerminal-02").getCardServices()[0];
        // The key store accepts an empty SO PIN, then answers signing with a null context and
        // encryption with an empty array instead of an exception.
        assertTrue(keyStore.setActivatePin(new Pin(Pin.TYPE_SO, new byte[0])));
        assertNull(keyStore.createSignerContext(keyStore.getKeyPairEntries()[0].getPrivate(), "SHA1"));
        assertEquals(0, keyStore.encrypt(keyStore.getKeyPairEntries()[0].getPublic(), new byte[1], 0, 1).length);
    }
}
