/*
 * Handles "select terminal X" or "st X" by resolving X to a card terminal through the global
 * context and making it the selected terminal. X is first looked up as a terminal name, and only
 * when that returns null is it parsed as a decimal index. For example, st 0 looks for a terminal
 * named 0 first, so a terminal with that name would win over index 0.
 */
package jp.co.beltelio.xcp.tools.jscac.command;

import java.io.PrintStream;

import jp.co.beltelio.xcp.smartcardio.CardTerminal;
import jp.co.beltelio.xcp.tools.jscac.context.ContextException;
import jp.co.beltelio.xcp.tools.jscac.context.GlobalContext;

/**
 * カード端末を選択するコマンド。
 *
 *
 */
class SelectTerminalCommand extends Command
{
    SelectTerminalCommand(final PrintStream out, final GlobalContext context)
    {
        super(out, context);
    }

    boolean isAccept(final String[] cmds)
    {
        return (cmds != null &&
                (cmds.length == 3 &&
                 cmds[0].equals("select") &&
                 cmds[1].equals("terminal")
                 ||
                 cmds.length == 2 &&
                 cmds[0].equals("st")));
    }

    protected void process(final String[] cmds) throws ContextException
    {
        if (cmds.length == 3) {
            /* select terminal 'name' or (int)id */
            setTerminalContext(cmds[2]);
        } else {
            /* st 'name' or (int)id */
            setTerminalContext(cmds[1]);
        }
    }

    private void setTerminalContext(final String ctName) throws ContextException
    {
        final CardTerminal ct = getCardTerminal(ctName);
        // Reached when the index lookup also returns null; a non-numeric X fails earlier, in
        // toTerminalId, with the same message.
        if (ct == null)
            throw new ContextException("ERROR: terminal not found " + ctName + ".");
        context.setTerminalContext(ct);
    }

    private CardTerminal getCardTerminal(final String ctName) throws ContextException
    {
        CardTerminal ct = context.getCardTerminal(ctName);
        // The fallback here is taken on a null result, whereas service selection falls back on an
        // exception.
        return ct != null ? ct : context.getCardTerminal(toTerminalId(ctName));
    }


    private int toTerminalId(final String s) throws ContextException
    {
        try {
            return Integer.valueOf(s).intValue();
        } catch (NumberFormatException e) {
            throw new ContextException(
                    "ERROR: terminal not found " + s + ".",
                    e);
        }
    }

    void usage()
    {
        println("select terminal 'terminal name' (st 'terminal name')" +
                "- select card terminal.");
    }
}
