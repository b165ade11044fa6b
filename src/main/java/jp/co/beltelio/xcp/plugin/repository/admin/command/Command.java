/*
 * Base for admin console commands. run checks that isAccept recognizes the arguments and only then
 * calls process; println writes to the stream given at construction. A caller should first pick a
 * command whose isAccept is true, because run fails with AssertionError otherwise.
 */
package jp.co.beltelio.xcp.plugin.repository.admin.command;

import java.io.PrintStream;
import java.util.Arrays;

public abstract class Command {
    
    private final PrintStream out;

    protected Command(final PrintStream out) {
        this.out = out;
    }

    protected void println(final String s) {
        out.println(s);
    }
    
    /**
     * @param args
     * @return true if args is accpetted.
     */
    abstract boolean isAccept(String[] args);

    /**
     * usage出力。
     */
    abstract void usage();

    protected abstract void process(final String[] args) throws ModuleAdminCommandException;
    
    public void run(final String[] args) throws ModuleAdminCommandException {
        if (!isAccept(args)) {
            throw new AssertionError("illegal argument: " + Arrays.toString(args));
        }
        process(args);
    }
}
