/*
 * Turns native USB events into UsbEvent objects and keeps connected devices registered with
 * JscaEntrance. poll waits for one event from USBEventMgr and hands it to handleEvent, which
 * branches on attach or detach. On attach it looks up a service type through
 * USBDriverInfoRepository, connects the device and records it in connectedMap. On detach it
 * disconnects the device recorded under the same address and drops the entry. Pointer wraps the
 * raw address bytes so they can serve as a map key compared by content.
 */
package jp.co.beltelio.xcp.hotplugd;

import java.util.HashMap;
import java.util.Map;

import jp.co.beltelio.xcp.hotplugd.driverinfo.USBDriverInfoRepository;
import jp.co.beltelio.xcp.jniusb.JNIUSBException;
import jp.co.beltelio.xcp.jniusb.USBDeviceDescriptor;
import jp.co.beltelio.xcp.jniusb.USBDeviceInfo;
import jp.co.beltelio.xcp.jniusb.USBEvent;
import jp.co.beltelio.xcp.jniusb.USBEventMgr;
import jp.co.beltelio.xcp.jscapi.JscAPIException;
import jp.co.beltelio.xcp.jscapi.JscaEntrance;

public class TentativeJNIUsbEventSource implements UsbEventSource{
    // Devices currently connected, keyed by their USB address
    private Map connectedMap = new HashMap();
    
    /**
     * Returns null when the repository knows no service for the descriptor, after logging vendor
     * and product ids to stderr; handleEvent turns that null into an exception.
     */
    private String getType(USBDeviceInfo device){
        USBDeviceDescriptor descr = device.getDescriptor();
        String type = USBDriverInfoRepository.getInstance().getService(new JNIUsbDeviceDescriptor(descr));
        if(type == null){
            System.err.println("[HotPlug]:Unknown device, so ignore.[" + descr.getIdVendor() + ":" + descr.getIdProduct());
        }
        return type;
    }
    
    /**
     * Returns a JNIUsbEvent wrapping the original event for both attach and detach; any other
     * event type, an unknown device or a JscAPIException ends in JNIUSBException.
     */
    private UsbEvent handleEvent(USBEvent evnt)throws JNIUSBException{
        if(evnt.getType() == USBEvent.USB_EVENT_TYPE_ATTACH){  // Connected
            String type = getType(evnt.getUSBDeviceInfo());
            if(type == null){
                throw new JNIUSBException("Unknown Type", JNIUSBException.UNKNOWN);
            }
            
            try {
                USBDeviceInfo device = evnt.getUSBDeviceInfo();
                Pointer pointer = new Pointer(device.getAddress());
                System.out.println("[USBDevice]connected(" + pointer + "):" + type);
                JscaEntrance.connectUSBDevice(device, type);
                // Recorded only after connectUSBDevice succeeds, so a failed connect leaves no
                // entry behind.
                connectedMap.put(pointer, device);
            }catch(JscAPIException e){
                e.printStackTrace();
                throw new JNIUSBException(e.getMessage());
            }
            
            
        }else if(evnt.getType() == USBEvent.USB_EVENT_TYPE_DETACH){ // Disconnected
            try {
                USBDeviceInfo device = evnt.getUSBDeviceInfo();
                Pointer pointer = new Pointer(device.getAddress());
                System.out.println("[USBDevice]disconnected(" + pointer + "):");
                // Disconnects the device object stored at attach time, not the event's own info;
                // an address that was never recorded yields null from the map. The entry is
                // removed only if disconnect does not throw.
                JscaEntrance.disconnectUSBDevice((USBDeviceInfo)connectedMap.get(pointer));
                connectedMap.remove(pointer);
            } catch (JscAPIException e) {
                e.printStackTrace();
                throw new JNIUSBException(e.getMessage());
            }
        }else{
            throw new JNIUSBException("Unknown event:" + evnt.getType());
        }
        
        return new JNIUsbEvent(evnt);
    }
    
    /**
     * The timeout is narrowed to int; a null event is reported as a "timeout" exception rather
     * than returned.
     */
    public UsbEvent poll(long timeout) throws JNIUSBException {
        USBEvent evnt = USBEventMgr.getEventExt((int)timeout);
        if(evnt == null){
            throw new JNIUSBException("timeout");
        }
        return handleEvent(evnt);
    }

    
    /**
     * Byte arrays use identity equality, so this wrapper compares them by content; the array is
     * stored as given, not copied.
     */
    private static class Pointer{
        private byte[] address;
        
        public Pointer(byte[] address){
            if(address == null){
                throw new NullPointerException();
            }
            
            this.address = address;
        }
        
        public boolean equals(Object obj){
            if(obj instanceof Pointer){
                Pointer testPoint = (Pointer)obj;
                if(testPoint.address.length != address.length){
                    return false;
                }else{
                    for(int i = 0; i < address.length; i++){
                        if(address[i] != testPoint.address[i]){
                            return false;
                        }
                    }
                    return true;
                }
            }else{
                return false;
            }
        }
        
        /**
         * Equal byte contents give equal hex strings, so this stays consistent with equals.
         */
        public int hashCode(){
            return toString().hashCode();
        }
        
        public String toString(){
            StringBuilder builder = new StringBuilder();
            for(int i = 0; i < address.length; i++){
                // Masking makes each byte unsigned (-1 gives "ff"); digits are not zero-padded, so
                // {0x01,0x23} and {0x12,0x03} both print "123", which only collides hashes since
                // equals compares bytes.
                builder.append(Integer.toHexString(address[i] & 0x00ff));
            }
            return builder.toString();
        }
    }
}
