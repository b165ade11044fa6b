/*
 * Built either by wrapping a cause, as JNIUSBDriverRegistry does with native errors, or from a
 * plain message.
 */
package jp.co.beltelio.xcp.hotplugd.driverinfo;

/**
 * USBドライバの登録に失敗した際に投げられます．
 *
 * 
 */
public class USBRegistrationException extends Exception {
    public USBRegistrationException(Throwable t) {
        super(t);
    }
    
    public USBRegistrationException(String msg) {
        super(msg);
    }
}
