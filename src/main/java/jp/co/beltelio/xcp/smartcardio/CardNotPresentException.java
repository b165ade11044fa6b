/*
 * Subtype of CardException, so callers catching CardException also catch it. It is built from a
 * message, a cause, or both.
 */
package jp.co.beltelio.xcp.smartcardio;

public class CardNotPresentException extends CardException {

    private static final long serialVersionUID = 8496656160177761630L;

    public CardNotPresentException(String message) {
        super(message);
    }

    public CardNotPresentException(Throwable t) {
        super(t);
    }

    public CardNotPresentException(String message, Throwable t) {
        super(message, t);
    }
}
