/*
 * Handles "list services" or "ls". It needs a selected terminal and prints a header with that
 * terminal's name, then each card service name of that terminal with its position from 0.
 */
package jp.co.beltelio.xcp.tools.jscac.command;

import java.io.PrintStream;

import jp.co.beltelio.xcp.tools.jscac.context.ContextException;
import jp.co.beltelio.xcp.tools.jscac.context.GlobalContext;

/**
 * カードサービスのリストを表示する。
 *
 *
 */
class ListServicesCommand extends Command
{
    ListServicesCommand(final PrintStream out, final GlobalContext context)
    {
        super(out, context);
    }

    boolean isAccept(final String[] cmds)
    {
        return (cmds != null &&
                (cmds.length == 2 &&
                 cmds[0].equals("list") &&
                 cmds[1].equals("services") ||
                 cmds.length == 1 &&
                 cmds[0].equals("ls")));
    }

    protected void process(final String[] cmds) throws ContextException
    {
        // Checked up front so that a missing terminal selection gives this message before any
        // listing starts.
        if (!hasTerminalContext())
            throw new ContextException("Error: terminal not selected.");

        listServices();
    }

    private void listServices() throws ContextException
    {
        // This actually gives a list of card services of the current CardTerminal.

        println("List of CardServices (Terminal: " + context.getTerminalContext().getTerminalName() + ")");
        // Positions are counted from 0 in the order getServiceNames returns the names.
        final String services[] = getTerminalContext().getServiceNames();
        for (int i = 0; i < services.length; i++) {
            println(" " + i + ": " + services[i]);
        }
    }

    void usage()
    {
        println("list services (ls)" +
                " - list all card services on current card terminal.");
    }
}
