/*
 * Offers one bind overload per driver info type; implementations report failure by throwing
 * USBRegistrationException.
 */
package jp.co.beltelio.xcp.hotplugd.driverinfo;

public interface USBDriverRegistry {
    public boolean bind(USBDriverInfoD info) throws USBRegistrationException;

    public boolean bind(USBDriverInfoI info) throws USBRegistrationException;
    
    public boolean bind(USBDriverInfoV info) throws USBRegistrationException ;

}
