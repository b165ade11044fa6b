/*
 * Wraps one named log module that LogmgrImpl registers under a ring id, keeping both the module
 * name and the id LogmgrImpl returns. The enable, disable and select methods send on/off switches
 * keyed by the module name: one key per level, prefix or output, and one per level-and-output
 * pair. The put methods send messages keyed by the numeric id instead. Each select call sets every
 * constant it knows for its enum, not only the ones passed in.
 */
package jp.co.beltelio.xcp.sys;

import java.util.Vector;

public class Logmgr {
    public Logmgr(String name, int ring_id){
	// The name must be non-empty because every configuration call uses it as the key passed to
	// LogmgrImpl.
	if(name == null || name.length() == 0 )
	    throw new IllegalArgumentException();

	// The registration result is kept as id, and all the put methods identify the module by this
	// value.
	this.id = LogmgrImpl.LogRegister(name, ring_id);
	this.name = name;
	this.ring_id = ring_id;
    }

    public String getName()  {  return name;   }
    public int    getLogId() {  return id;   }
    public int    getRingId(){  return ring_id;}

    /**
     * A null level is ignored. Otherwise the level's toString text becomes the setting key.
     */
    private void set(Level level, boolean value){
	if(level != null){
	    LogmgrImpl.LogSetConfig(name, level.toString(),
				    LogmgrImpl.Bool2LogSetValue(value));
	}
    }

    public void enable(Level level){
	set(level, true);
    }

    public void disable(Level level){
	set(level, false);
    }

    /**
     * Each of the six levels is switched explicitly, so any level left out of x is turned off. A
     * null or empty x turns all six off. Example: {ERROR, INFO} enables ERROR and INFO and
     * disables WARNING and DEBUG1 to DEBUG3.
     */
    public void select(Level x[]){
	Vector<Level> vector = new Vector<Level>();
	if(x != null){
	    for(int i = 0; i < x.length; i++)
		vector.addElement(x[i]);
	}
	set(Level.ERROR,   (vector.contains(Level.ERROR)) );
	set(Level.WARNING, (vector.contains(Level.WARNING)) );
	set(Level.INFO,    (vector.contains(Level.INFO)) );
	set(Level.DEBUG1,  (vector.contains(Level.DEBUG1)) );
	set(Level.DEBUG2,  (vector.contains(Level.DEBUG2)) );
	set(Level.DEBUG3,  (vector.contains(Level.DEBUG3)) );
    }

    private void set(Prefix prefix, boolean value){
	if(prefix != null){
	    LogmgrImpl.LogSetConfig(name, prefix.toString(),
				    LogmgrImpl.Bool2LogSetValue(value));
	}
    }

    public void enable(Prefix prefix){
	set(prefix, true);
    }

    public void disable(Prefix prefix){
	set(prefix, false);
    }

    /**
     * Works like the level version for the four prefixes: a listed prefix is enabled and any
     * unlisted one is disabled.
     */
    public void select(Prefix x[]){
	Vector<Prefix> vector = new Vector<Prefix>();
	for(int i = 0; i < x.length; i++)
	    vector.addElement(x[i]);
	set(Prefix.TASKNAME,  (vector.contains(Prefix.TASKNAME)) );
	set(Prefix.TIME,      (vector.contains(Prefix.TIME)) );
	set(Prefix.DATETIME,  (vector.contains(Prefix.DATETIME)) );
	set(Prefix.ERRNO,     (vector.contains(Prefix.ERRNO)) );
    }

    private void set(Out out, boolean value){
	if(out != null){
	    LogmgrImpl.LogSetConfig(name, out.toString(),
				    LogmgrImpl.Bool2LogSetValue(value));
	}
    }

    public void enable(Out out){
	set(out, true);
    }

    public void disable(Out out){
	set(out, false);
    }

    public void select(Out x[]){
	Vector<Out> vector = new Vector<Out>();
	if(x != null){
	    for(int i = 0; i < x.length; i++)
		vector.addElement(x[i]);
	}

	set(Out.SYSLOG,  (vector.contains(Out.SYSLOG)) );
	set(Out.STDOUT,  (vector.contains(Out.STDOUT)) );
    }

    /**
     * The key joins both names with "@", so each level can be routed to each output on its own. A
     * null in either argument skips the call.
     */
    private void set(Level level, Out out, boolean value){
	if(level != null && out != null){
	    LogmgrImpl.LogSetConfig(name, level.toString()+"@"+out.toString(),
				    LogmgrImpl.Bool2LogSetValue(value));
	}
    }

    public void enable(Level level, Out out){
	set(level, out, true);
    }

    public void disable(Level level, Out out){
	set(level, out, false);
    }

    /**
     * A null level does nothing. Otherwise both SYSLOG and STDOUT are set for that level, and any
     * output missing from x is disabled.
     */
    public void select(Level level, Out x[]){
	if(level != null){
	    Vector<Out> vector = new Vector<Out>();
	    if(x != null){
		for(int i = 0; i < x.length; i++)
		    vector.addElement(x[i]);
	    }

	    set(level, Out.SYSLOG,  (vector.contains(Out.SYSLOG)) );
	    set(level, Out.STDOUT,  (vector.contains(Out.STDOUT)) );
	}
    }

    public void putError(String tag, String msg){
	LogmgrImpl.LogPutError(id, tag, msg);
    }

    public void putWarning(String tag, String msg){
	LogmgrImpl.LogPutWarning(id, tag, msg);
    }

    public void putInfo(String tag, String msg){
	LogmgrImpl.LogPutInfo(id, tag, msg);
    }

    public void putDebug(Level level, String tag, String msg){
	// Only the three debug levels are forwarded. Any other level, including null, is dropped
	// without logging.
	if(level == Level.DEBUG1 || level == Level.DEBUG2 || level == Level.DEBUG3){
	    LogmgrImpl.LogPutDebug(id, LogmgrImpl.LogLevel2Int(level),
				   tag, msg);
	}
    }

    public void put(Level level, Out outs[], Prefix prefixs[],
		    String tag, String msg){
	// Level, outputs and prefixes are converted to ints by LogmgrImpl, so this call chooses its
	// routing per message instead of using the module's switches.
	LogmgrImpl.LogPut(id, LogmgrImpl.LogLevel2Int(level),
			  LogmgrImpl.LogOuts2Int(outs),
			  LogmgrImpl.LogPrefixes2Int(prefixs),
			  tag, msg);
    }

    public String toString() {
      return "Logmgr{mod=\"" + name + "\", ring=" + ring_id + ", id=" + id + "}";
    }

    ///// field
    private int id;
    private String name;
    private int ring_id;
}
