/*
 * Loads the native jni_rsc library and wraps its getLengthAndType, read and write calls for Rsc
 * objects. The controller methods convert between Rsctype constants and the int type codes the
 * native calls use, either writing a decoded type back onto the Rsc or passing its current type
 * down.
 */
package jp.co.beltelio.xcp.sys;

public class RscImpl {
    static private final boolean dbg = false;
    static {
	System.loadLibrary("jni_rsc");
    }

    // error codes...
    public static final int OK = 0;
    public static final int ERROR_NOT_EXIST = -1;
    public static final int ERROR_AUTHFAIL = -2;
    public static final int ERROR_NOT_INITIALIZED = -3;
    public static final int ERROR_ACCESS = -4;

    // type to int
    private static final int TYPE_NULL = 0;
    private static final int TYPE_BYTE = 1;
    private static final int TYPE_SHORT = 2;
    private static final int TYPE_INTEGER = 3;
    private static final int TYPE_LONG = 4;
    private static final int TYPE_BYTE_ARRAY = 5;
    private static final int TYPE_CHAR = 6;
    private static final int TYPE_FLOAT = 7;
    private static final int TYPE_DOUBLE = 8;


    //helper
    private static int Rsctype2Int(Rsctype t){
	// An unmatched type, including Rsctype.NULL, stays TYPE_NULL (0); a null argument throws
	// NullPointerException.
	int val = TYPE_NULL;
	if(t.equals(Rsctype.BYTE))
	    val = TYPE_BYTE;
	else if(t.equals(Rsctype.SHORT))
	    val = TYPE_SHORT;
	else if(t.equals(Rsctype.INTEGER))
	    val = TYPE_INTEGER;
	else if(t.equals(Rsctype.LONG))
	    val = TYPE_LONG;
	else if(t.equals(Rsctype.BYTE_ARRAY))
	    val = TYPE_BYTE_ARRAY;
	return val;
    }

    //helper
    private static Rsctype Int2Rsctype(int type){
	Rsctype t = Rsctype.NULL;
	switch(type){
	case TYPE_BYTE: t = Rsctype.BYTE; break;
	case TYPE_SHORT: t = Rsctype.SHORT; break;
	case TYPE_INTEGER: t = Rsctype.INTEGER; break;
	case TYPE_LONG: t = Rsctype.LONG; break;
	case TYPE_BYTE_ARRAY: t = Rsctype.BYTE_ARRAY; break;
	default:
	    // NULL
	    break;
	}
	return t;
    }



    // public function(controller)
    public static boolean getLengthAndTypeController(Rsc obj){
	// Only a positive native result counts as success and is decoded as a type, e.g. 3 sets
	// INTEGER and returns true; a negative code such as ERROR_NOT_EXIST leaves the type unchanged
	// and returns false, and a positive code above 5 sets NULL yet still returns true.
	boolean ret = false;
	int len_type = getLengthAndType(obj);
	ret = len_type > 0;
	if(ret)
	    obj.setType(Int2Rsctype(len_type));
	return ret;
    }

    public static int readController(Rsc obj){
	return read(obj, Rsctype2Int(obj.getType()));
    }

    public static int writeController(Rsc obj){
	return write(obj, Rsctype2Int(obj.getType()));
    }

    // for native function
    public static native int getLengthAndType(Rsc obj);
    public static native int read(Rsc obj, int type);
    public static native int write(Rsc obj, int type);



}
