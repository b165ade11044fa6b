package jp.co.beltelio.xcp.jniusb;

/**
 * Container of controlMessage request's argument.
 */
public class USBDeviceRequest {
    
    private final int bmRequestType;
    private final int bRequest;
    private final int wValue;
    private final int wIndex;
    private final int wLength;
    private final byte[] data;
    
    private int timeout = 3000;

    /**
     * Constructor (without data)
     * @param bmRequestType Specifies the type of request.
     * @param bRequest Specifies the exact request.
     * @param wValue Contains a request-specific value.
     * @param wIndex Contains a request-specific value.
     * @param wLength Specifies the number of bytes to be transfered in the data phrase.
     */
    public USBDeviceRequest(int bmRequestType, int bRequest, int wValue, int wIndex, int wLength) {
        this.bmRequestType = bmRequestType;
        this.bRequest = bRequest;
        this.wValue = wValue;
        this.wIndex = wIndex;
        this.wLength = wLength;
        
        data = null;
    }
    
    /**
     * Constructor (with data)
     * @param bmRequestType Specifies the type of request.
     * @param bRequest Specifies the exact request.
     * @param wValue Contains a request-specific value.
     * @param wIndex Contains a request-specific value.
     * @param wLength Specifies the number of bytes to be transfered in the data phrase.
     * @param data Byte array. At write: set. At read: null.
     */
    public USBDeviceRequest(int bmRequestType, int bRequest, int wValue, int wIndex, int wLength, byte[] data) {
        this.bmRequestType = bmRequestType;
        this.bRequest = bRequest;
        this.wValue = wValue;
        this.wIndex = wIndex;
        this.wLength = wLength;
        this.data = data;
    }
    
    /**
     * Specifies the type of request.
     * @return bmRequestType
     */
    int getBmRequestType() {
        return bmRequestType;
    }

    /**
     * Specifies the exact request.
     * @return bRequest
     */
    int getBRequest() {
        return bRequest;
    }

    /**
     * Contains a request-specific value.
     * @return wValue
     */
    int getWValue() {
        return wValue;
    }

    /**
     * Contains a request-specific value.
     * @return wIndex
     */
    int getWIndex() {
        return wIndex;
    }

    /**
     * Specifies the number of bytes to be transfered in the data phrase.
     * @return wLength
     */
    int getWLength() {
        return wLength;
    }
    
    /**
     * Get timeout of this request. Default 3000.(msec)
     * @return timeout
     */
    int getTimeout() {
        return timeout;
    }
    
    /**
     * Set timeout of this request.
     * @param msec timeout[msec]
     */
    void setTimeout(int msec) {
        this.timeout = msec;
    }
    
    /**
     * Byte array. At write: set. At read: null.
     * @return
     */
    byte[] getData() {
        return data;
    }
}
