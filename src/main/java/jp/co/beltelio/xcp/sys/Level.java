/*
 * Fixed set of log severity constants, each holding the name toString returns.
 */
package jp.co.beltelio.xcp.sys;

public class Level {
    private String id;

    /**
     * Being private, the constructor makes the six constants the only instances, so the inherited
     * identity equals can compare them.
     */
    private Level (String id){
        this.id = id;
    }
    public String toString(){
        return id;
    }

    public final static Level ERROR    = new Level("error");
    public final static Level WARNING  = new Level("warning");
    public final static Level INFO     = new Level("info");
    public final static Level DEBUG1   = new Level("debug1");
    public final static Level DEBUG2   = new Level("debug2");
    public final static Level DEBUG3   = new Level("debug3");



}
