/*
 * Generic handle to a card object, exposing its name, raw bytes, object identifier and a numeric
 * type code.
 */
package jp.co.beltelio.xcp.smartcardservice;

public interface ObjectHandle {

    /**
     * Type codes compared against the result of getType, with the distinct values 0 to 3.
     */
    static final int CERTIFICATE_X509 = 0;
    static final int KEY_RSA1024 = 1;
    static final int KEY_RSA2048 = 2;
    static final int OBJECT_DATA = 3;

    public String getName() throws SmartCardException;

    public byte[] getBytes() throws SmartCardException;

    public int getType() throws SmartCardException;

    public String getObjectId() throws SmartCardException;

}
