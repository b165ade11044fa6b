/*
 * Stands in for a real driver registry by keeping bound entries in an in-memory list. Each bind
 * overload refuses an entry that equals one already held and otherwise appends it and returns
 * true.
 */
package jp.co.beltelio.xcp.hotplugd.driverinfo;

import java.util.ArrayList;
import java.util.List;

public class MockUSBDriverRegistry implements USBDriverRegistry {
    
    List registered = new ArrayList();

    public boolean bind(USBDriverInfoD info) throws USBRegistrationException {
        if(registered.contains(info)){
            throw new USBRegistrationException("Already installed."+info);
        }
        registered.add(info);
        return true;
    }
    
    public boolean bind(USBDriverInfoI info) throws USBRegistrationException {
        if(registered.contains(info)){
            throw new USBRegistrationException("Already installed."+info);
        }
        registered.add(info);
        return true;
    }
    
    public boolean bind(USBDriverInfoV info) throws USBRegistrationException {
        if(registered.contains(info)){
            throw new USBRegistrationException("Already installed."+info);
        }
        registered.add(info);
        return true;
    }

    /**
     * Returns the live list, so callers see later binds.
     */
    List getDriverInformations(){
        return registered;
    }
}
