/*
 * Card service that accepts a Pin through setActivatePin and reports a boolean result.
 */
package jp.co.beltelio.xcp.smartcardservice;

public interface SecureCardService extends SmartCardService {

    public boolean setActivatePin(Pin pin) throws SmartCardException, BlockedSmartCardException;
}
