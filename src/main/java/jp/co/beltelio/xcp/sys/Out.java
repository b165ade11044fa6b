/*
 * Two output destination constants, syslog and stdout, which LogOuts2Int turns into bit flags.
 */
package jp.co.beltelio.xcp.sys;

public class Out {
    private String id;
    private Out (String id){
	this.id = id;
    }

    public String toString(){
	return id;
    }

    public final static Out SYSLOG    = new Out("syslog");
    public final static Out STDOUT    = new Out("stdout");
}
