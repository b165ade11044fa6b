/*
 * Tests two repositories that map a USB vendor id and product id to the name of a driver bundle.
 * bundle() builds the properties of a driver bundle whose readers all share vendor 0x0bda and have
 * consecutive product ids. Adding a bundle is not enough: getType answers for its readers only
 * after registerBundle. Both repositories are singletons, so each test uses its own names and
 * product ids, except where a clash is what it checks.
 */
package jp.co.beltelio.xcp.hotplugd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Properties;

import org.junit.Test;

public class BundleRepositoryTest {

    /** A driver bundle of the algorithm with readers of the vendor 0x0bda and products first, first+1, ... */
    private static Properties bundle(String algorithm, int first, int count) {
        Properties p = new Properties();
        p.setProperty("TerminalFactory.Algorithm", algorithm);
        for (int i = 0; i < count; i++) {
            p.setProperty("TerminalFactory.FriendlyName." + i, algorithm + " reader " + i);
            p.setProperty("TerminalFactory.DeviceClass." + i, "0");
            p.setProperty("TerminalFactory.DeviceSubClass." + i, "0");
            // These keys hold text that is not a number, and the bundle still builds, so they are
            // not parsed as numbers.
            p.setProperty("TerminalFactory.DeviceProtocol." + i, "unused");
            p.setProperty("TerminalFactory.VendorID." + i, "0x0bda");
            // Product ids are written in decimal, so with first = 100, product 101 is the second
            // reader.
            p.setProperty("TerminalFactory.ProductID." + i, Integer.toString(first + i));
            p.setProperty("TerminalFactory.bcdDevice." + i, "unused");
            p.setProperty("TerminalFactory.InterfaceClass." + i, "0x0b");
            p.setProperty("TerminalFactory.InterfaceSubClass." + i, "0");
            p.setProperty("TerminalFactory.InterfaceProtocol." + i, "0");
        }
        return p;
    }

    @Test
    public void bundleRepositoryGivesTheTypeOfRegisteredReaders() {
        BundleRepository repository = BundleRepository.getInstance();
        Bundle bundle = repository.addBundle(bundle("BundleA", 100, 2));
        assertEquals(2, bundle.size());
        // Added but not yet registered, so no type is known for the reader.
        assertNull(repository.getType(0x0bda, 101));
        assertTrue(repository.registerBundle("BundleA"));
        assertEquals("BundleA", repository.getType(0x0bda, 101));
        // With first = 100 and count = 2, the ids are 100 and 101; 102 lies past the end.
        assertNull(repository.getType(0x0bda, 102));
        // A bundle built by hand with addEntry is added under a name given to the repository, not
        // under a properties key.
        Bundle byHand = new Bundle();
        assertTrue(byHand.addEntry(0x0bda, 500, "ByHand"));
        assertTrue(repository.addBundle("ByHand", byHand));
        assertTrue(repository.registerBundle("ByHand"));
        assertEquals("ByHand", repository.getType(0x0bda, 500));
        try {
            // BundleB's only reader, 0x0bda:101, is BundleA's second reader, so adding it fails;
            // the message is "Already installed" joined directly to the name.
            repository.addBundle(bundle("BundleB", 101, 1));
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Already installedBundleB", e.getMessage());
        }
        // Adding 31 more readers succeeds; it is registering them that fails, with the message
        // "32".
        repository.addBundle(bundle("BundleC", 200, 31));
        try {
            repository.registerBundle("BundleC");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("32", e.getMessage());
        }
    }

    @Test
    public void usbRegistRepositoryGivesTheTypeOfRegisteredReaders() {
        USBRegistRepository repository = USBRegistRepository.getInstance();
        repository.addBundle(bundle("RegistA", 300, 1));
        assertTrue(repository.registerBundle("RegistA"));
        assertEquals("RegistA", repository.getType(0x0bda, 300));
        assertNull(repository.getType(0x0bda, 301));
        try {
            // Here a second bundle under the same algorithm name fails even though its product id,
            // 400, is new.
            repository.addBundle(bundle("RegistA", 400, 1));
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Already installedRegistA", e.getMessage());
        }
        try {
            // Registering a name that was never added fails with "Uninstalled" joined to the name.
            repository.registerBundle("RegistB");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("UninstalledRegistB", e.getMessage());
        }
        Properties typo = bundle("Typo", 600, 2);
        // Only entry 1 gets a vendor id that is not valid hex; entry 0 stays good.
        typo.setProperty("TerminalFactory.VendorID.1", "0x0bdx");
        try {
            new USBRegistBundle(typo);
            fail();
        } catch (NumberFormatException e) {
            // the entry with the typo is not taken for the end of the list
        }
    }
}
