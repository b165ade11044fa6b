/*
 * Simulates a smart card for tests, holding a fixed protocol, ATR and service list.
 * MockCardTerminal sets the connected flag through connect, and disconnect clears it. Channels are
 * handed out as MockCardChannel objects bound to this card. Control commands are scripted:
 * setControlCommandResponse stores one expected code and command, and transmitControlCommand
 * returns the stored result only when a call matches both. The exclusive flag is a non-reentrant
 * lock changed only under the card's monitor, and disconnect takes and releases it around its own
 * work.
 */
package jp.co.beltelio.xcp.smartcardio.mock;

import java.util.Arrays;
import jp.co.beltelio.xcp.smartcardio.ATR;
import jp.co.beltelio.xcp.smartcardio.Card;
import jp.co.beltelio.xcp.smartcardio.CardChannel;
import jp.co.beltelio.xcp.smartcardio.CardException;
import jp.co.beltelio.xcp.smartcardservice.SmartCardService;
import jp.co.beltelio.xcp.smartcardservice.mock.MockUltimateSmartCardService;

public class MockCard extends Card {
    public static final String PROTOCOL_T0 = "T=0";
    public static final String PROTOCOL_T1 = "T=1";
    public static final String PROTOCOL_TCL = "T=CL";
    public static final String PROTOCOL_WILDCARD = "*";

    private boolean isExclusive = false;
    private boolean connected = false;
    private final String protocol;
    private final ATR atr;
    private final SmartCardService[] services;

    /**
     * Next number for openLogicalChannel; it starts at 1 because 0 is the basic channel, and
     * numbers are never reused.
     */
    private int logicalChannelIndex = 1;

    private int expectedControlCode = 0;
    /**
     * A null expectedCommand means nothing is scripted, so transmitControlCommand fails until
     * setControlCommandResponse supplies a command.
     */
    private byte[] expectedCommand = null;
    private byte[] result = null;

    public MockCard() {
        this(PROTOCOL_T0);
    }

    public MockCard(String protocol) {
        this(protocol, new ATR(new byte[0]));
    }

    public MockCard(ATR atr) {
        this(PROTOCOL_T0, atr);
    }

    public MockCard(String protocol, ATR atr) {
        this(protocol, atr, new MockUltimateSmartCardService[0]);
    }

    public MockCard(SmartCardService[] services) {
        this(PROTOCOL_T0, new ATR(new byte[0]), services);
    }

    public MockCard(String protocol, ATR atr, SmartCardService[] services) {
        if (protocol == null || atr == null || services == null) {
            throw new NullPointerException();
        }
        if (!isValidProtocol(protocol)) {
            throw new IllegalArgumentException(
                    "was not valid protocol: " + protocol);
        }

        this.protocol = protocol;
        this.atr = atr;
        // Cloning means later writes to the caller's array do not change this card, though the
        // service objects themselves are shared.
        this.services = (SmartCardService[]) services.clone();
    }

    /**
     * A second call, even from the same thread, throws until endExclusive runs, and endExclusive
     * clears the flag without checking who set it.
     */
    public void beginExclusive() throws CardException {
        synchronized (this) {
            if (isExclusive) {
                throw new CardException("card was locked");
            }

            isExclusive = true;
        }
    }

    public void endExclusive() throws CardException {
        synchronized (this) {
            isExclusive = false;
        }
    }

    /**
     * Package-private, for MockCardTerminal. A requested "*" matches any card; otherwise the names
     * must be equal, so a T=1 card asked for "T=0" throws, and a card built with "*" connects only
     * when "*" is requested.
     */
    void connect(String requestedProtocol) throws CardException {
        if (!PROTOCOL_WILDCARD.equals(requestedProtocol)
                && !protocol.equals(requestedProtocol)) {
            throw new CardException("this card can not connect by "
                    + requestedProtocol + " protocol");
        }

        connected = true;
    }

    boolean isConnected() {
        return connected;
    }

    /**
     * The force flag is not used. The call throws if the exclusive lock is already held, and the
     * finally releases the lock even when the card was already disconnected.
     */
    public void disconnect(boolean force) throws CardException {
        beginExclusive();
        try {
            if (!connected) {
                throw new CardException("card was disconnected");
            }
            connected = false;
        } finally {
            endExclusive();
        }
    }

    static boolean isValidProtocol(String candidate) {
        return PROTOCOL_T0.equals(candidate) || PROTOCOL_T1.equals(candidate)
                || PROTOCOL_TCL.equals(candidate) || PROTOCOL_WILDCARD.equals(candidate);
    }

    public String getProtocol() {
        return protocol;
    }

    public ATR getATR() {
        return atr;
    }

    public CardChannel getBasicChannel() {
        if (!connected) {
            throw new IllegalStateException();
        }
        // Each call builds a new channel object, so an APDU response set on one instance is not
        // seen by another.
        return new MockCardChannel(this, 0);
    }

    public CardChannel openLogicalChannel() throws CardException {
        if (!connected) {
            throw new IllegalStateException();
        }
        return new MockCardChannel(this, logicalChannelIndex++);
    }

    public void setControlCommandResponse(int expectedControlCode,
            byte[] expectedCommand, byte[] result) {
        this.expectedControlCode = expectedControlCode;
        this.expectedCommand = expectedCommand;
        this.result = result;
    }

    public void resetControlCommandResponse() {
        setControlCommandResponse(-1, null, null);
    }

    /**
     * Checks run in order: null command, connection, script present, control code, then bytes by
     * content. The stored result array itself is returned.
     */
    public byte[] transmitControlCommand(int controlCode, byte[] command)
            throws CardException {
        if (command == null) {
            throw new NullPointerException();
        }

        if (!connected) {
            throw new IllegalStateException();
        }

        if (expectedCommand == null) {
            throw new CardException("hasn't ControlCommand response");
        }

        if (expectedControlCode != controlCode) {
            throw new CardException("expected controlCode <"
                    + expectedControlCode + ">, but was <" + controlCode + ">");
        }

        if (!Arrays.equals(expectedCommand, command)) {
            throw new CardException("expected command <"
                    + Arrays.toString(expectedCommand) + ">, but was <"
                    + Arrays.toString(command) + ">");
        }

        return result;
    }

    public SmartCardService[] getSmartCardServices() {
        return (SmartCardService[]) services.clone();
    }
}
