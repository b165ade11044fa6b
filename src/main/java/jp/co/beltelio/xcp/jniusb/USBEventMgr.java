/*
 * Turns native USB plug events into USBEvent objects. One shared instance holds the native
 * connector, which fills a one-byte type buffer and two four-byte address buffers; createEvent
 * wraps those as bus and device info. getEventExt returns null when the connector reports no
 * event, while getEvent builds an event from whatever the buffers hold.
 */
package jp.co.beltelio.xcp.jniusb;

public class USBEventMgr {

    private static USBEventMgr self = new USBEventMgr();
    private static JNIUSBExtConnector jniext;

    static {
        jniext = JNIUSBExtConnector.getInstance();
    }

    public static USBEventMgr getInstance() {
        return self;
    }

    private USBEventMgr() {
    }
    
    /**
     * Get USB plug event.
     * @param timeout Timeout value.[msec]
     * @return USBEvent, or null if no event was received.
     * @throws JNIUSBException
     */
    public static USBEvent getEventExt(int timeout) throws JNIUSBException {
        byte[] typeBuf = new byte[1];
        byte[] addressBuf = new byte[4];
        byte[] usbBusAddressBuf = new byte[4];
        
        
        // A false result from the connector yields null, so callers must check for it.
        if (!jniext.getEventExt(timeout, typeBuf, addressBuf, usbBusAddressBuf)) {
            return null;
        }
        
        return createEvent(typeBuf, addressBuf, usbBusAddressBuf);
    }
    
    /**
     * Get USB plug event.
     * @param timeout Timeout value.
     * @return USBEvent
     * @throws JNIUSBException
     */
    public static USBEvent getEvent(int timeout) throws JNIUSBException {
        byte[] typeBuf = new byte[1];
        byte[] addressBuf = new byte[4];
        byte[] usbBusAddressBuf = new byte[4];
        
        jniext.getEvent(timeout, typeBuf, addressBuf, usbBusAddressBuf);
        
        return createEvent(typeBuf, addressBuf, usbBusAddressBuf);
    }
    
    private static String toString(byte[] array) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < array.length; i++) {
            byte b = array[i];
            // Maps the signed byte to 0..255; for example, -1 becomes 255 and prints as "ff ".
            int value = b + (b < 0 ? 256 : 0);
            // Pads single hex digits, so 10 prints as "0a ".
            if (value < 0x10)
                sb.append("0");
            sb.append(Integer.toString(value, 16));
            sb.append(" ");
        }
        return sb.toString();
    }
    
    private static USBEvent createEvent(byte[] typeBuf, byte[] addressBuf, byte[] usbBusAddressBuf) {
        USBBusInfo bus = new USBBusInfo(usbBusAddressBuf);
        USBDeviceInfo dev = new USBDeviceInfo(addressBuf, bus);
        // Only the first byte of typeBuf becomes the event type, and the device info is built
        // without calling init().
        return new USBEvent(typeBuf[0], dev);
    }
}
