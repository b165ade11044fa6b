/*
 * Loads the native jni_logmgr library and bridges Java logging objects to it. Static helpers turn
 * Level, Out and Prefix constants into int bit flags and a boolean into ENABLE or DISABLE, while
 * the native methods below take only ints and strings.
 */
package jp.co.beltelio.xcp.sys;

public class LogmgrImpl {
    static private final boolean dbg = false;

    static {
	// Runs once at class initialization; if the library can't be found, loadLibrary throws
	// UnsatisfiedLinkError and the class can't be used.
	System.loadLibrary("jni_logmgr");
    }

    public static final int ENABLE  = 1;
    public static final int DISABLE = 0;

    /**
     * Each level is a distinct bit, so levels can be OR'd into one mask; LEVEL_NULL is zero, the
     * value LogLevel2Int returns for an unmatched level.
     */
    public static final int LEVEL_NULL   = (0 << 0);
    public static final int LEVEL_ERROR  = (1 << 0);
    public static final int LEVEL_WARNING= (1 << 1);
    public static final int LEVEL_INFO   = (1 << 2);
    public static final int LEVEL_DEBUG1 = (1 << 3);
    public static final int LEVEL_DEBUG2 = (1 << 4);
    public static final int LEVEL_DEBUG3 = (1 << 5);

    public static final int OUT_SYSLOG  = (1 << 0);
    public static final int OUT_STDOUT  = (1 << 1);

    public static final int PREFIX_TASKNAME  = (1 << 0);
    public static final int PREFIX_TIME      = (1 << 1);
    public static final int PREFIX_DATETIME  = (1 << 2);
    public static final int PREFIX_ERRNO     = (1 << 3);

    /**
     * Returns a single bit, e.g. Level.INFO gives 1 << 2 = 4; a null level throws
     * NullPointerException because equals is called on it.
     */
    public static int LogLevel2Int(Level level){
      int ret = 0;
      if(level.equals(Level.ERROR))         ret = LEVEL_ERROR;
      else if(level.equals(Level.WARNING))  ret = LEVEL_WARNING;
      else if(level.equals(Level.INFO))     ret = LEVEL_INFO;
      else if(level.equals(Level.DEBUG1))   ret = LEVEL_DEBUG1;
      else if(level.equals(Level.DEBUG2))   ret = LEVEL_DEBUG2;
      else if(level.equals(Level.DEBUG3))   ret = LEVEL_DEBUG3;
      return ret;
    }

    /**
     * ORs one bit per element, so {SYSLOG, STDOUT} gives 1 | 2 = 3, duplicates add nothing, an
     * empty array gives 0 and a null element throws NullPointerException.
     */
    public static int LogOuts2Int(Out outs[] ){
      int ret = 0;
      for(int i = 0; i < outs.length; i++){
	if(outs[i].equals(Out.SYSLOG))        ret |= OUT_SYSLOG;
	else if(outs[i].equals(Out.STDOUT))   ret |= OUT_STDOUT;
      }
      return ret;
    }

    /**
     * Works like LogOuts2Int, e.g. {TIME, ERRNO} gives 2 | 8 = 10.
     */
    public static int LogPrefixes2Int(Prefix prefixs[] ){
      int ret = 0;
      for(int i = 0; i < prefixs.length; i++){
	if(prefixs[i].equals(Prefix.TASKNAME))         ret |= PREFIX_TASKNAME;
	else if(prefixs[i].equals(Prefix.TIME))        ret |= PREFIX_TIME;
	else if(prefixs[i].equals(Prefix.DATETIME))    ret |= PREFIX_DATETIME;
	else if(prefixs[i].equals(Prefix.ERRNO))       ret |= PREFIX_ERRNO;
      }
      return ret;
    }

    public static int Bool2LogSetValue(boolean x){
      int value = DISABLE;
      if(x){
	value = ENABLE;
      }
      return value;
    }

    public static native int LogRegister(String module_name, int ring_id);

    public static native void LogSetConfig(String module_name,
					   String level,
					   int enable);

    public static native void LogPutError(int log_id,
			       String modname, String msg);

    public static native void LogPutWarning(int log_id,
				 String modname, String msg);

    public static native void LogPutInfo(int log_id,
			  String modname, String msg);

    public static native void LogPutDebug(int log_id, int level,
			   String modname, String msg);

    public static native void LogPut(int log_id, int level,
		      int flag_out, int flag_embed,
		      String modname, String msg);

}
