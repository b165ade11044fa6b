/*
 * Base class for one shell command. The factory asks isAccept whether a token array belongs to the
 * command, run checks that again and then calls process, and usage prints its help line. All
 * commands share one GlobalContext, and the helpers below reach the selected terminal through it
 * and, through that terminal, the selected service.
 */
package jp.co.beltelio.xcp.tools.jscac.command;

import java.io.PrintStream;

import java.util.Arrays;
import jp.co.beltelio.xcp.tools.jscac.context.ContextException;
import jp.co.beltelio.xcp.tools.jscac.context.GlobalContext;
import jp.co.beltelio.xcp.tools.jscac.context.ServiceContext;
import jp.co.beltelio.xcp.tools.jscac.context.TerminalContext;

/**
 * 処理コマンド。
 *
 *
 */
public abstract class Command
{

    /**
     * コマンドの出力先ストリーム。
     */
    private final PrintStream out;


    /** カード端末コンテキスト */
    protected final GlobalContext context;



    /**
     * コンストラクタ。
     */
    protected Command(final PrintStream out, final GlobalContext context)
    {
        this.out = out;
        this.context = context;
    }



    protected void println(final String str)
    {
        out.println(str);
    }



    abstract boolean isAccept(final String[] cmds);

    abstract void usage();



    /**
     * 処理を行う。
     *
     * @param cmds
     * @throws ContextException
     */
    protected abstract void process(final String[] cmds) throws ContextException;



    public void run(final String[] cmds) throws ContextException
    {
        // run must only get tokens this command accepts, as picked by the factory's match;
        // anything else is a programming error, not bad user input.
        if (!isAccept(cmds))
            throw new AssertionError("illegal argument: " + Arrays.toString(cmds));

        process(cmds);
    }



    protected TerminalContext getTerminalContext() throws ContextException
    {
        return context.getTerminalContext();
    }



    protected boolean hasTerminalContext()
    {
        return context.hasTerminalContext();
    }



    protected ServiceContext getServiceContext() throws ContextException
    {
        return getTerminalContext().getServiceContext();
    }



    protected boolean hasServiceContext() throws ContextException
    {
        // The && means getTerminalContext is only called once a terminal context exists.
        return hasTerminalContext() && getTerminalContext().hasServiceContext();
    }


}
