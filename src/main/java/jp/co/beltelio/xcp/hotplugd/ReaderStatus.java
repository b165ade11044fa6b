package jp.co.beltelio.xcp.hotplugd;

/**
 * A closed set of reader states held as shared constants. The constructor is private, so only
 * these four instances exist and == comparison is reliable.
 */
public class ReaderStatus {
    private String name;
    private int code;

    public final static ReaderStatus UNKNOWN = new ReaderStatus("Unknown", 0);
    public final static ReaderStatus CONNECTED = new ReaderStatus("Connected", 1);
    public final static ReaderStatus DISCONNECTED = new ReaderStatus("Disconnected", 2);
    public final static ReaderStatus FAILURE = new ReaderStatus("Failiure", 3);
    
    private ReaderStatus(String name, int code) {
        this.name = name;
        this.code = code;
    }

    /**
     * The code is stored as an int and returned as a short. Values 0 to 3 fit unchanged.
     */
    public short getCode(){
        return (short)code;
    }
    
    public String toString(){
        return name;
    }
}
