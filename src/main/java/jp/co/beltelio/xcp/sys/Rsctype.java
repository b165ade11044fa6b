/*
 * Resource value type constants, NULL through BYTE_ARRAY, each named by the string toString
 * returns; RscImpl maps them to and from native int codes.
 */
package jp.co.beltelio.xcp.sys;

public class Rsctype {
    private String id;
    private Rsctype(String id){
	this.id = id;
    }

    public String toString(){
	return id;
    }

    // RscType
    public final static Rsctype NULL       = new Rsctype("NULL");
    public final static Rsctype BYTE       = new Rsctype("BYTE");
    public final static Rsctype SHORT      = new Rsctype("SHORT");
    public final static Rsctype INTEGER    = new Rsctype("INTEGER");
    public final static Rsctype LONG       = new Rsctype("LONG");
    public final static Rsctype BYTE_ARRAY = new Rsctype("BYTE_ARRAY");
}
