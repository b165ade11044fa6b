/*
 * Abstract card reader: subclasses supply its name, report whether a card is present, wait up to a
 * millisecond timeout for insertion or removal, and connect by protocol.
 */
package jp.co.beltelio.xcp.smartcardio;

public abstract class CardTerminal {

    protected CardTerminal() {
    }

    public abstract String getName();

    public abstract Card connect(String protocol)
            throws CardException;

    public abstract boolean isCardPresent()
            throws CardException;

    public abstract boolean waitForCardPresent(long milliSec)
            throws CardException;

    public abstract boolean waitForCardAbsent(long milliSec)
            throws CardException;
}
