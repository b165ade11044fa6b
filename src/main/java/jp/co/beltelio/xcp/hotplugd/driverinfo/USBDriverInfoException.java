/*
 * Checked exception that carries only a text message and no cause.
 */
package jp.co.beltelio.xcp.hotplugd.driverinfo;

public class USBDriverInfoException extends Exception {
    public USBDriverInfoException(String msg) {
        super(msg);
    }
}
