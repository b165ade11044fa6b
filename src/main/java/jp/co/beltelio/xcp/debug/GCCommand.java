/*
 * Debug command that triggers garbage collection through VMSupport; it matches only a single,
 * case-sensitive "gc" argument.
 */
package jp.co.beltelio.xcp.debug;

import ceej.lang.VMSupport;

public class GCCommand implements VMCommand {

    public void execute(String[] args) {
        VMSupport.gc();
    }

    public boolean matches(String[] args) {
        return (args.length == 1) && (args[0].equals("gc"));
    }

    public String usage() {
        return "gc: execute garbage collection";
    }

}
