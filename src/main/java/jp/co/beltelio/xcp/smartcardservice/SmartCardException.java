package jp.co.beltelio.xcp.smartcardservice;

public class SmartCardException extends Exception {

    private static final long serialVersionUID = -7931704282283081599L;

    private final boolean securityReason;

    public SmartCardException(){
        this(false);
    }

    /**
     * @param cause
     */
    public SmartCardException(Throwable cause){
        this(cause, false);
    }

    /**
     * @param message
     */
    public SmartCardException(String message){
        this(message, false);
    }

    /**
     *
     * @param message
     * @param cause
     */
    public SmartCardException(String message, Throwable cause){
        this(message, cause, false);
    }

    /**
     *
     * @param securityReason
     */
    public SmartCardException(boolean securityReason){
        super();
        this.securityReason = securityReason;
    }

    /**
     *
     * @param cause
     * @param securityReason
     */
    public SmartCardException(Throwable cause, boolean securityReason){
        super(cause);
        this.securityReason = securityReason;
    }

    /**
     *
     * @param message
     * @param securityReason
     */
    public SmartCardException(String message, boolean securityReason){
        super(message);
        this.securityReason = securityReason;
    }

    /**
     *
     * @param message
     * @param cause
     * @param securityReason
     */
    public SmartCardException(String message,
                                 Throwable cause, boolean securityReason){
        super(message, cause);
        this.securityReason = securityReason;
    }

    /**
     * @return whether the failure was caused by a security reason
     */
    public boolean wasSecurityReason(){
        return securityReason;
    }
}
