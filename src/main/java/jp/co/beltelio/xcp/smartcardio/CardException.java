/*
 * Checked exception for smart card operations, built from a message, a cause, or both, and passed
 * to Exception.
 */
package jp.co.beltelio.xcp.smartcardio;

public class CardException extends Exception {

    private static final long serialVersionUID = -7742420066793900275L;

    public CardException(String message) {
        super(message);
    }

    public CardException(Throwable t) {
        super(t);
    }

    public CardException(String message, Throwable t) {
        super(message, t);
    }
}
