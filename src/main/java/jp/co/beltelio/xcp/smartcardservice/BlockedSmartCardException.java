package jp.co.beltelio.xcp.smartcardservice;

/**
 * Thrown when the card refuses access for a security reason (e.g. a blocked PIN).
 */
public class BlockedSmartCardException extends SmartCardException {

    /**
     *
     * @param cause
     */
    public BlockedSmartCardException(Throwable cause){
        super(cause, true);
    }

    /**
     *
     * @param message
     */
    public BlockedSmartCardException(String message){
        super(message, true);
    }

    /**
     *
     * @param message
     * @param cause
     */
    public BlockedSmartCardException(String message, Throwable cause){
        super(message, cause, true);
    }
}
