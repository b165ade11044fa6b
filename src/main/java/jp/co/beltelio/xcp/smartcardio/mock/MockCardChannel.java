/*
 * Simulates one channel of a MockCard, numbered 0 for the basic channel or from 1 for logical
 * ones. It answers command APDUs from a single pair set by setAPDUResponse, and only while it is
 * open and its card is connected. The pair is not consumed, so a repeated matching command gets
 * the same response.
 */
package jp.co.beltelio.xcp.smartcardio.mock;

import java.nio.ByteBuffer;

import jp.co.beltelio.xcp.smartcardio.Card;
import jp.co.beltelio.xcp.smartcardio.CardChannel;
import jp.co.beltelio.xcp.smartcardio.CardException;
import jp.co.beltelio.xcp.smartcardio.CommandAPDU;
import jp.co.beltelio.xcp.smartcardio.ResponseAPDU;

public class MockCardChannel extends CardChannel {
    private final MockCard card;
    private final int channelNumber;
    private boolean closed = false;

    private CommandAPDU expectedCommand = null;
    private ResponseAPDU response = null;

    public MockCardChannel(MockCard card, int channelNumber) {
        this.card = card;
        this.channelNumber = channelNumber;
    }

    /**
     * Only this object is marked closed; the card and its other channels are untouched, and
     * getCard still works afterwards.
     */
    public void close() throws CardException {
        closed = true;
    }

    public Card getCard() {
        return card;
    }

    public int getChannelNumber() {
        if (closed || !card.isConnected()) {
            throw new IllegalStateException();
        }

        return channelNumber;
    }

    public void setAPDUResponse(CommandAPDU expectedCommand, ResponseAPDU response) {
        this.expectedCommand = expectedCommand;
        this.response = response;
    }

    /**
     * MANAGE CHANNEL is refused because channels come only from MockCard. The match uses
     * CommandAPDU.equals, and the stored response object is returned as is.
     */
    public ResponseAPDU transmit(CommandAPDU apdu) throws CardException {
        if (apdu == null) {
            throw new NullPointerException();
        }
        if (closed || !card.isConnected()) {
            throw new IllegalStateException();
        }
        if (apdu.getINS() == CommandAPDU.INS.MANAGE_CHANNEL) {
            throw new IllegalArgumentException(
                    "can't transmit APDU of MANAGE CHANNEL command");
        }
        if (expectedCommand == null) {
            throw new CardException("has not response");
        }
        if (!expectedCommand.equals(apdu)) {
            throw new CardException("expected <" + expectedCommand
                    + ">, but was <" + apdu + ">");
        }

        return response;
    }

    public int transmit(ByteBuffer command, ByteBuffer response) throws CardException {
        throw new UnsupportedOperationException("currently unsupported");
    }
}
