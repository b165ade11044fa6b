/*
 * Handles "list terminals" or "lt" by printing every card terminal name known to the global
 * context with its position from 0. It needs no selected terminal, so it can run first in a
 * session.
 */
package jp.co.beltelio.xcp.tools.jscac.command;

import java.io.PrintStream;

import jp.co.beltelio.xcp.tools.jscac.context.ContextException;
import jp.co.beltelio.xcp.tools.jscac.context.GlobalContext;

/**
 * カード端末一覧を表示するコマンド。
 *
 */
class ListTerminalsCommand extends Command
{
    public ListTerminalsCommand(final PrintStream out, final GlobalContext context)
    {
        super(out, context);
    }

    boolean isAccept(final String[] cmds)
    {
        // Two alternatives, "list terminals" with two tokens or "lt" with one; the length test
        // comes first, so a short array is never indexed past its end.
        return (cmds.length == 2 &&
                cmds[0].equals("list") &&
                cmds[1].equals("terminals")
                ||
                cmds.length == 1 &&
                cmds[0].equals("lt"));
    }

    protected void process(final String[] cmds) throws ContextException
    {
        listTerminals();
    }

    private void listTerminals() throws ContextException
    {
        println("List of CardTerminals");
        final String cts[] = context.getTerminalNames();
        for (int i = 0; i < cts.length; i++) {
            println(" " + i + ": " + cts[i]);
        }
    }

    void usage()
    {
        println("list terminals (lt)" +
                "- list all card terminals.");
    }
}
