/*
 * Tests the Hotplug daemon on mock USB events and mock card terminals, and once with the real
 * event source and a test reader driver. Each test builds a daemon, and start() runs it on a
 * thread named hotplug. A Recorder then waits for events with given reader and card statuses.
 * stop() asks the daemon to stop and joins for up to ten seconds. tearDown calls stop() only if a
 * thread was started, and takes JscaEntrance out of test mode. The mock tests hand JscaEntrance
 * the terminals the daemon sees and queue attach and detach events on the daemon's
 * MockUsbEventSource before each run.
 */
package jp.co.beltelio.xcp.hotplugd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

import jp.co.beltelio.xcp.TestIO;
import jp.co.beltelio.xcp.hotplugd.driverinfo.USBDriverInfoRepository;
import jp.co.beltelio.xcp.jniusb.USBDeviceInfo;
import jp.co.beltelio.xcp.jscapi.JscaEntrance;
import jp.co.beltelio.xcp.smartcardio.Card;
import jp.co.beltelio.xcp.smartcardio.CardException;
import jp.co.beltelio.xcp.smartcardio.CardTerminal;
import jp.co.beltelio.xcp.smartcardio.CardTerminals;
import jp.co.beltelio.xcp.smartcardio.TerminalFactorySpi;
import jp.co.beltelio.xcp.smartcardio.mock.MockCard;
import jp.co.beltelio.xcp.smartcardio.mock.MockCardTerminal;
import jp.co.beltelio.xcp.smartcardio.mock.MockCardTerminals;
import jp.co.beltelio.xcp.smartcardservice.SmartCardService;
import jp.co.beltelio.xcp.smartcardservice.mock.MockSmartCardServiceProvider;
import jp.co.beltelio.xcp.smartcardservice.mock.MockUltimateSmartCardService;

public class HotplugTest {

    /** Records the events the daemon fires. */
    static class Recorder implements HotplugEventListener {
        /**
         * Guarded by the Recorder's own monitor: fireEvent and await both synchronize on it.
         */
        private final List events = new ArrayList();

        public synchronized void fireEvent(HotplugEvent event) {
            events.add(event);
            // Wakes a waiting await, which recounts the whole list.
            notifyAll();
        }

        /** Waits for the n-th event with that reader and card status. */
        synchronized void await(ReaderStatus reader, CardStatus card, int n) throws InterruptedException {
            // One ten-second deadline for the whole wait, however many wake-ups happen before it.
            long end = System.currentTimeMillis() + 10000;
            // Counts are cumulative over all events recorded so far, so waiting for the second
            // REMOVED event (n = 2) also counts the one that came on attach.
            while (count(reader, card) < n) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    // fail throws an AssertionError, which ends the loop.
                    fail("no event " + reader + "/" + card + " in " + events);
                }
                // Waits only for the time left; a wake-up without a matching event just loops and
                // recounts.
                wait(left);
            }
        }

        private int count(ReaderStatus reader, CardStatus card) {
            int n = 0;
            for (Iterator it = events.iterator(); it.hasNext();) {
                HotplugEvent event = (HotplugEvent) it.next();
                // An event counts only if both its reader status and its card status match.
                if (event.getReaderInformation().getStatus() == reader
                        && event.getCardInformation().getStatus() == card) {
                    n++;
                }
            }
            return n;
        }
    }

    /** A reader driver, as a driver plugin brings it: driver keys and a TerminalFactory. */
    public static class ReaderProvider extends Provider {
        public ReaderProvider() {
            super("TestReader", 1.0, "reader driver of the hotplug test");
            // The value under the key type.algorithm is the implementation class, the form that a
            // lookup of TerminalFactory with algorithm TestCCID reads. The keys ending in .0
            // describe reader 0, with its ids in hex.
            put("TerminalFactory.TestCCID", ReaderSpi.class.getName());
            put("TerminalFactory.TestCCID.FriendlyName.0", "Test CCID reader");
            put("TerminalFactory.TestCCID.Type.0", "Contact");
            put("TerminalFactory.TestCCID.VendorID.0", "0x04e6");
            put("TerminalFactory.TestCCID.ProductID.0", "0x511a");
        }
    }

    public static class ReaderSpi extends TerminalFactorySpi {
        private final CardTerminals terminals;

        /**
         * A public constructor with one Object parameter accepts any non-null device the factory
         * passes; anything other than a USBDeviceInfo fails the cast.
         */
        public ReaderSpi(Object device) {
            USBDeviceInfo info = (USBDeviceInfo) device;
            // The terminal is named bus directory:device file:00, so bus 001 with device 003 gives
            // 001:003:00.
            terminals = new MockCardTerminals(new MockCardTerminal[] {
                    new MockCardTerminal(info.getBusInfo().getDirname() + ":" + info.getFilename() + ":00") });
        }

        protected CardTerminals engineTerminals() {
            return terminals;
        }
    }

    /**
     * Set by start() and read by stop() and tearDown.
     */
    private Hotplug hotplug;
    private Thread thread;

    private void start() {
        thread = new Thread(hotplug, "hotplug");
        thread.start();
    }

    private void stop() throws InterruptedException {
        hotplug.stopHotPlug();
        // Waits at most ten seconds; a daemon that has not stopped by then does not hold up the
        // test.
        thread.join(10000);
    }

    /** A mock daemon with the driver of the mock reader 0x1234:0x5678. */
    private void newMockDaemon() throws Exception {
        // With the true flag, the daemon's event source is a MockUsbEventSource, the type the
        // tests cast getEventSource() to.
        hotplug = new Hotplug(20, true);
        Properties driver = new Properties();
        driver.setProperty("TerminalFactory.Mock.FriendlyName.0", "Mock reader");
        driver.setProperty("TerminalFactory.Mock.Type.0", "Contact");
        // The ids match the MockUsbDeviceDescriptor the tests attach: vendor 0x1234, product
        // 0x5678.
        driver.setProperty("TerminalFactory.Mock.VendorID.0", "0x1234");
        driver.setProperty("TerminalFactory.Mock.ProductID.0", "0x5678");
        hotplug.getDriverInfoRepository().register(driver);
    }

    @After
    public void tearDown() throws InterruptedException {
        if (thread != null) {
            stop();
        }
        // Runs after every test, so JscaEntrance's test mode never carries over into the next
        // test.
        JscaEntrance.testInitialize(false);
    }

    @Test
    public void mockDaemonReportsReaderAndCardEvents() throws Exception {
        Security.addProvider(new MockSmartCardServiceProvider());
        final MockCardTerminal terminal = new MockCardTerminal("MockReader");
        JscaEntrance.testInitialize(true);
        // Through these terminals, the daemon sees one reader, MockReader.
        JscaEntrance.testSetTerminals(new MockCardTerminals(new MockCardTerminal[] { terminal }));
        newMockDaemon();
        final Recorder recorder = new Recorder();
        // Both listeners receive every event; the [jni_event] lines asserted below are printed
        // while the JscNotifier is registered.
        hotplug.addEventListener(new JscNotifier());
        hotplug.addEventListener(recorder);
        final MockUsbEventSource source = (MockUsbEventSource) hotplug.getEventSource();
        final MockUsbDeviceDescriptor descriptor = new MockUsbDeviceDescriptor(0, 0, 0, 0x1234, 0x5678, 0);
        // Queued before start(), so the first run finds the reader attached.
        source.addEvent(new MockUsbEvent(UsbEvent.EventType.ATTACHED, new UsbBus(), descriptor));

        String out = TestIO.captureOut(new TestIO.Task() {
            public void run() throws Exception {
                start();
                // The attach yields a connected reader with no card; the card then yields a
                // PIN-required insertion, and its removal brings the REMOVED count to 2.
                recorder.await(ReaderStatus.CONNECTED, CardStatus.REMOVED, 1);
                terminal.presentCard(new MockCard(new SmartCardService[] { MockUltimateSmartCardService.getInstance() }));
                recorder.await(ReaderStatus.CONNECTED, CardStatus.INSERTED_REQUIREMENT_PIN, 1);
                terminal.removeCard();
                recorder.await(ReaderStatus.CONNECTED, CardStatus.REMOVED, 2);
                // The daemon is stopped before the terminal list is emptied and the detach is
                // queued, so the restarted run finds the reader gone.
                stop();
                JscaEntrance.testSetTerminals(new MockCardTerminals(new MockCardTerminal[0]));
                source.addEvent(new MockUsbEvent(UsbEvent.EventType.DETACHED, new UsbBus(), descriptor));
                start();
                recorder.await(ReaderStatus.DISCONNECTED, CardStatus.REMOVED, 1);
            }
        });
        assertEquals(0, hotplug.getAttachedReaders().length);
        // The numbers match the awaited events: reader status 1 with card status 1 and 6 while the
        // reader is connected, and reader status 2 after the detach.
        assertTrue(out, out.contains("[jni_event] reader=MockReader readerStatus=1 cardStatus=1"));
        assertTrue(out, out.contains("[jni_event] reader=MockReader readerStatus=1 cardStatus=6"));
        assertTrue(out, out.contains("[jni_event] reader=MockReader readerStatus=2 cardStatus=1"));
    }

    /** A reader whose card went mute: it then fails to tell whether a card is present. */
    static class MutingTerminal extends CardTerminal {
        private final MockCardTerminal reader = new MockCardTerminal("MockReader");
        /**
         * volatile, so a thread other than the test thread that sets it sees the new value.
         */
        volatile boolean mute = false;

        public String getName() {
            return reader.getName();
        }

        public Card connect(String protocol) throws CardException {
            return reader.connect(protocol);
        }

        public boolean isCardPresent() throws CardException {
            if (mute) {
                // Once the flag is set, asking whether a card is present fails with a
                // CardException, and the test expects the daemon to report the card as removed.
                throw new CardException("mute");
            }
            return reader.isCardPresent();
        }

        public boolean waitForCardPresent(long timeout) throws CardException {
            return reader.waitForCardPresent(timeout);
        }

        public boolean waitForCardAbsent(long timeout) throws CardException {
            return reader.waitForCardAbsent(timeout);
        }
    }

    @Test
    public void mockDaemonReportsTheRemovalOfACardThatWentMute() throws Exception {
        Security.addProvider(new MockSmartCardServiceProvider());
        final MutingTerminal terminal = new MutingTerminal();
        JscaEntrance.testInitialize(true);
        JscaEntrance.testSetTerminals(new CardTerminals() {
            // Returns this one terminal whatever state is asked for.
            public List list(State state) {
                return Collections.singletonList(terminal);
            }

            public boolean waitForChange(long timeout) {
                // Returns false at once, without waiting, so no terminal change is reported this
                // way.
                return false;
            }
        });
        newMockDaemon();
        final Recorder recorder = new Recorder();
        hotplug.addEventListener(recorder);
        MockUsbDeviceDescriptor descriptor = new MockUsbDeviceDescriptor(0, 0, 0, 0x1234, 0x5678, 0);
        ((MockUsbEventSource) hotplug.getEventSource()).addEvent(
                new MockUsbEvent(UsbEvent.EventType.ATTACHED, new UsbBus(), descriptor));
        // The card is in before the daemon starts, so the first card event is an insertion.
        terminal.reader.presentCard(new MockCard(new SmartCardService[] { MockUltimateSmartCardService.getInstance() }));

        TestIO.captureOut(new TestIO.Task() {
            public void run() throws Exception {
                start();
                recorder.await(ReaderStatus.CONNECTED, CardStatus.INSERTED_REQUIREMENT_PIN, 1);
                // The only change the daemon can see is isCardPresent failing; the card itself
                // stays present in the inner reader.
                terminal.mute = true;
                recorder.await(ReaderStatus.CONNECTED, CardStatus.REMOVED, 1);
                stop();
            }
        });
        // After the reported removal, no reader counts as holding a card.
        assertEquals(0, hotplug.getCardPresentReaders().length);
    }

    @Test
    public void realDaemonConnectsOnlyRegisteredDevices() throws Exception {
        Provider provider = new ReaderProvider();
        Security.addProvider(provider);
        try {
            // The driver is registered with both java.security and the driver repository before
            // the daemon starts.
            USBDriverInfoRepository.getInstance().register(provider);
            // Without the flag, the daemon uses its real event source.
            hotplug = new Hotplug(20);
            Recorder recorder = new Recorder();
            hotplug.addEventListener(recorder);
            // The thread started here is stopped in tearDown.
            start();
            recorder.await(ReaderStatus.CONNECTED, CardStatus.REMOVED, 1);
            assertEquals(1, JscaEntrance.getConnectedDevices().size());
            USBDeviceInfo device = (USBDeviceInfo) JscaEntrance.getConnectedDevices().keySet().iterator().next();
            assertEquals(0x04e6, device.getDescriptor().getIdVendor());
            // ReaderSpi named this terminal from bus directory 001 and device file 003.
            assertEquals("001:003:00", JscaEntrance.listReaders()[0]);
            // Disconnects the device, so JscaEntrance does not keep it after the test.
            JscaEntrance.disconnectUSBDevice(device);
        } finally {
            // In finally, so the provider is removed even when an assertion fails.
            Security.removeProvider(provider.getName());
        }
    }
}
