/*
 * Handles "reset terminal" or "rt" by calling resetTerminal on the global context. Unlike reset
 * service it checks no selection here, so what happens with no terminal selected is up to
 * resetTerminal.
 */
package jp.co.beltelio.xcp.tools.jscac.command;

import java.io.PrintStream;

import jp.co.beltelio.xcp.tools.jscac.context.ContextException;
import jp.co.beltelio.xcp.tools.jscac.context.GlobalContext;

class ResetTerminalCommand extends Command
{
    protected ResetTerminalCommand(final PrintStream out, final GlobalContext context)
    {
        super(out, context);
    }

    boolean isAccept(final String[] cmds)
    {
        return cmds != null && (
                 cmds.length == 2 &&
                 cmds[0].equals("reset") &&
                 cmds[1].equals("terminal")
                 ||
                 cmds.length == 1 &&
                 cmds[0].equals("rt")
        );
    }

    protected void process(final String[] cmds) throws ContextException
    {
        context.resetTerminal();
    }

    void usage()
    {
        println("reset terminal (rt)" +
                " - reset terminal");
    }
}
