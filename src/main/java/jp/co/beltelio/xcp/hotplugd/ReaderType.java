/*
 * A closed set of reader kinds, each with a display name and a numeric code. createReaderType
 * turns a text label into one of these shared instances.
 */
package jp.co.beltelio.xcp.hotplugd;

public class ReaderType {
    private String name;
    private int code;

    public final static ReaderType UNKNOWN = new ReaderType("Unknown",    0);
    public final static ReaderType CONTACT = new ReaderType("Contact", 1);
    public final static ReaderType CONTACTLESS = new ReaderType("Contactless", 2);
    public final static ReaderType BIOMETRICS = new ReaderType("BioMetrics", 3);
    public final static ReaderType OTHER = new ReaderType("Other", 4);
    
    private ReaderType(String name, int code) {
        this.name = name;
        this.code = code;
    }

    /**
     * Matching ignores case, so "contactless" yields CONTACTLESS. Any other text, including
     * "Unknown", yields OTHER, never UNKNOWN. A null argument throws NullPointerException at the
     * first equalsIgnoreCase call.
     */
    public static ReaderType createReaderType(String type){
        if(type.equalsIgnoreCase("Contact")){
            return ReaderType.CONTACT;
        }else if(type.equalsIgnoreCase("Contactless")){
            return ReaderType.CONTACTLESS;
        }else if(type.equalsIgnoreCase("Biometrics")){
            return ReaderType.BIOMETRICS;
        }else{
            return ReaderType.OTHER;
        }
    }

    public String toString(){
        return name;
    }

    /**
     * Codes run from 0 to 4, so the short cast keeps them unchanged.
     */
    public short getCode() {
        return (short)code;
    }
}
