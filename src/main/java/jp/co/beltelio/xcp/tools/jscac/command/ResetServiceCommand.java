/*
 * Handles "reset service" or "rs". With a terminal selected it asks that terminal's context to
 * reset its service context; without one it fails with ContextException.
 */
package jp.co.beltelio.xcp.tools.jscac.command;

import java.io.PrintStream;

import jp.co.beltelio.xcp.tools.jscac.context.ContextException;
import jp.co.beltelio.xcp.tools.jscac.context.GlobalContext;

class ResetServiceCommand extends Command
{
    protected ResetServiceCommand(final PrintStream out, final GlobalContext context)
    {
        super(out, context);
    }

    boolean isAccept(final String[] cmds)
    {
        return cmds != null && (
                 cmds.length == 2 &&
                 cmds[0].equals("reset") &&
                 cmds[1].equals("service")
                 ||
                 cmds.length == 1 &&
                 cmds[0].equals("rs")
        );
    }

    protected void process(final String[] cmds) throws ContextException
    {
        // A service belongs to a terminal context, so there is nothing to reset before a terminal
        // is selected.
        if (!hasTerminalContext()) {
            throw new ContextException("Error: terminal not selected.");
        } else {
            getTerminalContext().resetServiceContext();
        }
    }

    void usage()
    {
        println("reset service (rs)" +
                " - reset service");
    }
}
