/*
 * Debug command that prints the runtime's free memory and then asks VMSupport to dump the heap.
 */
package jp.co.beltelio.xcp.debug;

import ceej.lang.VMSupport;

public class DumpHeapCommand implements VMCommand {

    private static final String NAME = "dumpheap";

    public void execute(String[] args) {
        System.out.println("free memory = " + Runtime.getRuntime().freeMemory());
        VMSupport.dumpHeap();
    }

    public boolean matches(String[] args) {
        // The length check guards args[0]; the name matches in any case, and trailing arguments
        // are allowed and ignored.
        return args.length > 0
            && (args[0].equalsIgnoreCase(NAME) || args[0].equalsIgnoreCase("dh"));
    }

    public String usage() {
        return NAME + ": dump heap to current directory";
    }

}
