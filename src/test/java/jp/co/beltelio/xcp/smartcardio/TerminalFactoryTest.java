/*
 * Checks how TerminalFactory finds a factory for a type. Lookup can go through the providers in
 * java.security.Security, through a provider given by name or by object, or through an installed
 * card module. It also checks that a mock terminal waiting with no time limit wakes up when a card
 * is presented from another thread. The providers a test adds are global to the JVM, so they are
 * removed after every test.
 */
package jp.co.beltelio.xcp.smartcardio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.security.Security;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jp.co.beltelio.xcp.framework.moduleloader.CardModuleRepository;
import jp.co.beltelio.xcp.smartcardio.mock.MockCard;
import jp.co.beltelio.xcp.smartcardio.mock.MockCardTerminal;
import jp.co.beltelio.xcp.smartcardio.mock.MockCardTerminals;
import jp.co.beltelio.xcp.smartcardio.mock.MockTerminalFactoryProvider;
import jp.co.beltelio.xcp.tools.TestCardModule;

public class TerminalFactoryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Security providers are JVM-wide; without removing them, a later test would find Mock already
     * installed and its first failure checks would break.
     */
    @After
    public void removeProviders() {
        Security.removeProvider(MockTerminalFactoryProvider.NAME);
        Security.removeProvider(TestCardModule.NAME);
    }

    @Test
    public void createsTheFactoryOfATypeFromTheInstalledProviders() throws Exception {
        MockCardTerminals terminals = new MockCardTerminals(new MockCardTerminal[] { new MockCardTerminal("T") });
        try {
            TerminalFactory.getInstance("Mock", terminals);
            fail();
        } catch (NoSuchAlgorithmException e) {
            // no provider yet
        }
        try {
            // With no provider for the default type, getDefault wraps the NoSuchAlgorithmException
            // in an IllegalStateException.
            TerminalFactory.getDefault();
            fail();
        } catch (IllegalStateException e) {
            assertEquals(NoSuchAlgorithmException.class, e.getCause().getClass());
        }
        Security.addProvider(new MockTerminalFactoryProvider());
        TerminalFactory factory = TerminalFactory.getInstance("Mock", terminals);
        assertSame(terminals, factory.terminals());
        assertEquals("T", ((CardTerminal) factory.terminals().list().get(0)).getName());
        // Looking up by provider name returns the same terminals object that was passed in as the
        // parameter.
        assertSame(terminals, TerminalFactory.getInstance("Mock", terminals, MockTerminalFactoryProvider.NAME).terminals());
        // The default factory resolves to the Mock type once that provider is installed; with no
        // terminals passed in, it lists none.
        assertEquals("Mock", TerminalFactory.getDefault().getType());
        assertEquals(0, TerminalFactory.getDefault().terminals().list().size());
        try {
            TerminalFactory.getInstance("NoSuchType", null, new MockTerminalFactoryProvider());
            fail();
        } catch (NoSuchAlgorithmException e) {
            // The exception message names the type that was not found.
            assertEquals("type=NoSuchType", e.getMessage());
        }
    }

    @Test
    public void aMockTerminalWaitsWithoutLimitUntilACardIsPresented() throws Exception {
        final MockCardTerminal terminal = new MockCardTerminal("reader");
        // A one-element array lets the anonymous thread hand its result back, since a local
        // variable it captures must be final.
        final boolean[] present = new boolean[1];
        Thread waiter = new Thread() {
            public void run() {
                try {
                    // A timeout of 0 waits without limit; without a card this call would block
                    // forever.
                    present[0] = terminal.waitForCardPresent(0);
                } catch (CardException e) {
                    e.printStackTrace();
                }
            }
        };
        waiter.setDaemon(true);
        waiter.start();
        // The short sleep lets the waiter block first, so the test covers a card presented while a
        // wait is in progress.
        Thread.sleep(100);
        Thread presenter = new Thread() {
            public void run() {
                terminal.presentCard(new MockCard());
            }
        };
        presenter.setDaemon(true);
        presenter.start();
        // The joins are bounded, so a waiter that never wakes fails the test instead of hanging
        // it.
        presenter.join(5000);
        waiter.join(5000);
        assertFalse(waiter.isAlive());
        assertTrue(present[0]);
    }

    @Test
    public void findsTheTypeOfAnInstalledCardModule() throws Exception {
        // The repository keeps its files under the relative directory tmp, including
        // filePath.properties, which the finally block deletes.
        File repository = new File("tmp");
        repository.mkdir();
        CardModuleRepository modules = new CardModuleRepository();
        modules.installModule(TestCardModule.jar(folder.newFile("module.jar")));
        // Drops the provider that installation may have registered, so the lookup below must reach
        // the type through the installed module.
        Security.removeProvider(TestCardModule.NAME);
        try {
            TerminalFactory factory = TerminalFactory.getInstance(TestCardModule.TYPE, null);
            assertEquals("TestCard-Reader", ((CardTerminal) factory.terminals().list().get(0)).getName());
        } finally {
            // Clears the installed modules even when the assertion fails, so other tests see an
            // empty repository.
            CardModuleRepository.clearAllCardModules();
            new File(repository, "filePath.properties").delete();
            repository.delete();
        }
    }
}
