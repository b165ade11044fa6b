/*
 * Four message prefix constants whose names toString returns; the private constructor keeps them
 * the only instances, which LogPrefixes2Int relies on when comparing with equals.
 */
package jp.co.beltelio.xcp.sys;

public class Prefix {
    private String id;
    private Prefix (String id){
	this.id = id;
    }
    public String toString(){
	return id;
    }

    public final static Prefix  TASKNAME  = new Prefix("taskname");
    public final static Prefix  TIME      = new Prefix("time");
    public final static Prefix  DATETIME  = new Prefix("datetime");
    public final static Prefix  ERRNO     = new Prefix("errno");
}
