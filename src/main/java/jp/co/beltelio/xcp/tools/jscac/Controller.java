/*
 * Runs an interactive console for a card module: main takes the module from the first argument,
 * wraps it in a GlobalContext and hands that to a Controller, which reads standard input line by
 * line. Each line is split by LineTokenizer, the CommandFactory picks a Command for the tokens,
 * and the command runs; a ContextException from it is reported and the loop goes on. Before each
 * line the prompt shows the terminal and service names read from the same GlobalContext that the
 * factory's commands receive. main closes the context once input ends or run fails.
 */
package jp.co.beltelio.xcp.tools.jscac;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;

import java.util.Arrays;
import jp.co.beltelio.xcp.tools.jscac.command.Command;
import jp.co.beltelio.xcp.tools.jscac.command.CommandFactory;
import jp.co.beltelio.xcp.tools.jscac.context.CardModuleContext;
import jp.co.beltelio.xcp.tools.jscac.context.ContextException;
import jp.co.beltelio.xcp.tools.jscac.context.GlobalContext;

/**
 * コントローラ。<br>
 * 入力文字列からコマンドを見つけ実行する。
 *
 *
 */
public class Controller
{
    /** カード端末コンテキスト */
    private final GlobalContext context;

    /** 出力ストリーム */
    private final PrintStream out;

    /** コマンド生成用ファクトリ */
    private final CommandFactory factory;



    /**
     * コンストラクタ。
     *
     * @param out
     * @param context
     */
    Controller(final GlobalContext context, final PrintStream out)
    {
        // The factory gets the same context and stream, so commands print where the controller
        // prints and see the terminal and service shown in the prompt.
        this.context = context;
        this.out = out;
        this.factory = new CommandFactory(out, context);
    }



    /**
     * コンストラクタ。
     *
     * @param out
     * @param context
     */
    Controller(final GlobalContext context, final OutputStream out)
    {
        // The OutputStream is wrapped in a new PrintStream created without auto-flush.
        this(context, new PrintStream(out));
    }



    /**
     * コンストラクタ。
     *
     * @param context
     * @param args
     */
    Controller(final GlobalContext context, final String[] args)
    {
        // The command-line arguments are not used here; output always goes to System.out.
        this.context = context;
        this.out = System.out;
        this.factory = new CommandFactory(this.out, this.context);
    }



    /**
     * メイン処理。ループする。
     *
     * @param in
     * @throws IOException
     * @throws ContextException
     */
    void run(final InputStream in) throws IOException, ContextException
    {
        out.println("JSCA Control tool. (" + context.getCardModuleName() + ")");
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        try {
            prompt();

            // The loop stops only when readLine returns null at end of input; an empty line is
            // still tokenized and passed on.
            for (String line = reader.readLine(); line != null; line = reader.readLine())
            {
                processLine(line);
                prompt();
            }
        } finally {
            // Closing the reader also closes the given stream, System.in when started from main;
            // Bye is printed even when an unchecked exception leaves the loop.
            reader.close();
            out.println("Bye.");
        }
    }



    private void prompt()
    {
        /* 現在の端末とサービスを表示 */
        out.println("[Terminal: " + getTerminalName()
                + ", Service: " + getServiceName() + "]");
        // print, not println, leaves the cursor after the marker for the user's input.
        out.print("> ");
    }



    private boolean hasTerminalContext()
    {
        return context.hasTerminalContext();
    }



    private boolean hasServiceContext() throws ContextException
    {
        // The && keeps getTerminalContext from being called while no terminal is selected.
        return hasTerminalContext() && context.getTerminalContext().hasServiceContext();
    }



    private String getTerminalName()
    {
        try {
            // With no terminal selected, or if the context throws, null is returned and the prompt
            // shows the text null.
            return hasTerminalContext() ? context.getTerminalContext().getTerminalName() : null;
        } catch (ContextException e) {
            return null;
        }
    }



    private String getServiceName()
    {
        try {
            return hasServiceContext() ? context.getTerminalContext().getServiceContext().getServiceName() : null;
        } catch (ContextException e) {
            return null;
        }
    }



    /**
     * １行単位のコマンド処理。
     *
     * @param line 入力文字列
     */
    private void processLine(final String line)
    {
        /* 文字列分解 */
        final String[] args = parseLine(line);

        /* コマンドを処理 */
        processCommand(args);
    }



    /**
     * コマンド処理。
     *
     * @param args
     */
    private void processCommand(final String[] args)
    {
        // Only ContextException is caught, so the loop keeps running after a failed command; other
        // exceptions leave run and reach main.
        try {
            final Command cmd = getCommand(args);
            cmd.run(args);
        } catch (ContextException e) {
            out.println("Error: command fail: " + Arrays.toString(args));
            e.printStackTrace(out);
        }
    }



    /**
     * コマンドを取得する。
     *
     * @param args
     * @return
     */
    private Command getCommand(String[] args)
    {
        return factory.getCommand(args);
    }



    /**
     * 入力文字列をトークンに分割する。
     *
     * @param line 入力文字列
     * @return
     */
    String[] parseLine(final String line)
    {
        return new LineTokenizer().parse(line);
    }



    /**
     * @param args
     */
    public static void main(final String[] args)
    {
        try {
            /* first argument is card module name */
            String cardModuleName = null;
            // With no arguments the name stays null, getCardModuleContext throws, and the
            // Throwable handler below prints that.
            if (args.length >= 1) {
                cardModuleName = args[0];
            }

            /* create card module context */
            CardModuleContext cmc = getCardModuleContext(cardModuleName);

            final GlobalContext context = new GlobalContext(cmc);
            try {
                new Controller(context, args).run(System.in);
            } finally {
                // The context is closed whether run ends at end of input or by an exception.
                context.close();
            }
        } catch(Throwable e) {
            printStackTrace(e);
        }
    }



    /**
     * スタックトレースを原因の例外まで順に出力する。
     *
     * @param e 例外
     */
    private static void printStackTrace(final Throwable e)
    {
        if (e == null)
            return;

        // Each throwable's trace goes to System.err while the separator goes to System.out; the
        // recursion stops at the first null cause.
        e.printStackTrace();
        System.out.println("------");
        printStackTrace(e.getCause());
    }



    /**
     * カードモジュールコンテキストを生成する。
     *
     * @param cardModuleName
     * @return
     * @throws ContextException
     */
    private static CardModuleContext getCardModuleContext(final String cardModuleName) throws ContextException
    {
        CardModuleContext cmc;

        // Example: an argument of -mock selects the mock card, and any other name is looked up in
        // the module repository.
        if (cardModuleName == null) {
            throw new ContextException("Error: command fail:moduleName is null");
        } else if ("-mock".equals(cardModuleName)) {
            /* モックを利用 */
            cmc = CardModuleContext.getMockCardInstance();
        } else {
            /* カード実装をロード */
            cmc = CardModuleContext.getCardInModuleRepositoryInstance(cardModuleName);
        }

        return cmc;
    }


}
