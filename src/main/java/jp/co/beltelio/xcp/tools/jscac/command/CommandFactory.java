/*
 * Holds one instance of each command, all built on the same output stream and context, and picks
 * the command for a token array by asking each in array order. The first command whose isAccept is
 * true wins. UsageCommand accepts everything, so it must stay last: it is the fallback for unknown
 * or empty input and prints the help of all the other commands.
 */
package jp.co.beltelio.xcp.tools.jscac.command;

import java.io.PrintStream;

import jp.co.beltelio.xcp.tools.jscac.context.ContextException;
import jp.co.beltelio.xcp.tools.jscac.context.GlobalContext;

public class CommandFactory
{
    private final Command[] commands;



    public CommandFactory(final PrintStream out, final GlobalContext context)
    {
        commands = new Command[]
        {
                new ListTerminalsCommand(out, context),
                new ListServicesCommand(out, context),
                new SelectTerminalCommand(out, context),
                new SelectServiceCommand(out, context),
                new ListEntryCommand(out, context),
                new SetPinCommand(out, context),
                new SignCommand(out, context),
                new VerifyCommand(out, context),
                new CryptoCommand(out, context),
                new DecryptoCommand(out, context),
                new ResetServiceCommand(out, context),
                new ResetTerminalCommand(out, context),
                new UsageCommand(out, context),
        };
    }



    public Command getCommand(final String[] args)
    {
        // Linear scan in declaration order; the same instances are reused for every line.
        for (int i = 0; i < commands.length; i++)
        {
            if (commands[i].isAccept(args))
                return commands[i];
        }

        // Reachable only if UsageCommand is removed from the array or stops accepting.
        throw new AssertionError("UsageCommand#isAccept が 常に true を返すので、ここに来ることはないはず");
    }



    /**
     * Usageを表示するコマンド。
     *
     * 他に適切なクラス分割方法がある場合は考えること。
     *
     */
    private class UsageCommand extends Command
    {
        protected UsageCommand(final PrintStream out, final GlobalContext context)
        {
            super(out, context);
        }



        /**
         * 常にtrueを返す。
         */
        public boolean isAccept(final String[] cmds)
        {
            return true;
        }



        protected void process(final String[] cmds) throws ContextException
        {
            usage();
        }



        public void usage()
        {
            // As an inner class it reads the factory's commands array; skipping itself avoids
            // calling this usage again and recursing without end.
            for (int i = 0; i < commands.length; i++)
            {
                if (commands[i] != this)
                {
                    commands[i].usage();
                }
            }
        }
    }
}
