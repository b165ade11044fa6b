/*
 * Abstract channel to a card: subclasses send a command either as a CommandAPDU returning a
 * ResponseAPDU or as buffers returning an int, and close the channel.
 */
package jp.co.beltelio.xcp.smartcardio;

import java.nio.ByteBuffer;

public abstract class CardChannel {

    protected CardChannel() {
    }

    public abstract Card getCard();

    public abstract int getChannelNumber();

    public abstract ResponseAPDU transmit(CommandAPDU command)
            throws CardException;

    public abstract int transmit(ByteBuffer command, ByteBuffer response)
            throws CardException;

    public abstract void close()
            throws CardException;
}
