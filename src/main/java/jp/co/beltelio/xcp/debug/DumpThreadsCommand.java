/*
 * Debug command that has VMSupport print a thread dump; it matches "dumpthreads" or "dt" in any
 * case, with any trailing arguments.
 */
package jp.co.beltelio.xcp.debug;

import ceej.lang.VMSupport;

public class DumpThreadsCommand implements VMCommand {

    private final String NAME = "dumpthreads";

    public boolean matches(String[] args) {
        return args.length > 0
            && (args[0].equalsIgnoreCase(NAME) || args[0].equalsIgnoreCase("dt"));
    }

    public void execute(String[] args) {
        VMSupport.dumpThreads();
    }

    public String usage() {
        return NAME + ": print thread dump to stdout";
    }

}
