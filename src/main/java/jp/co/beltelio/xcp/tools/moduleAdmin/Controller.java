/*
 * Runs a command-line admin tool for card modules. With no program arguments it reads commands
 * line by line from standard input; otherwise it runs the arguments as one command. Each line is
 * split into tokens, the command factory picks a Command for them, and that command runs with the
 * same tokens. The factory shares the controller's repository and output stream. A failed command
 * is printed with its cause chain, and the session continues.
 */
package jp.co.beltelio.xcp.tools.moduleAdmin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

import jp.co.beltelio.xcp.framework.moduleloader.CardModuleRepository;
import jp.co.beltelio.xcp.framework.moduleloader.CardModuleRepositoryException;
import java.util.Arrays;
import jp.co.beltelio.xcp.tools.jscac.LineTokenizer;
import jp.co.beltelio.xcp.tools.moduleAdmin.command.Command;
import jp.co.beltelio.xcp.tools.moduleAdmin.command.CommandFactory;
import jp.co.beltelio.xcp.tools.moduleAdmin.command.ModuleAdminCommandException;

/**
 * コントローラー.
 * 
 */
public class Controller {

    private final CardModuleRepository cardModuleRepository = new CardModuleRepository();
    private final CommandFactory commandFactory;
    private final PrintStream out = System.out;

    Controller(String[] args) throws CardModuleRepositoryException {
        // The factory gets this controller's output stream and repository, so command output mixes
        // with the prompts on standard output.
        commandFactory = new CommandFactory(out, cardModuleRepository);
    }

    void run(InputStream inputStream) throws IOException,
            ModuleAdminCommandException {
        out.println("JSCA CardModule Admin tool.");

        BufferedReader reader = new BufferedReader(new InputStreamReader(
                inputStream));
        // A prompt is printed before each read, and the loop ends only when readLine returns null
        // at end of input; the finally block closes the reader and prints "Bye." even when a
        // command throws something other than ModuleAdminCommandException.
        try {
            prompt();
            String line = reader.readLine();
            while (line != null) {
                processLine(line);
                prompt();
                line = reader.readLine();
            }
        } finally {
            reader.close();
            out.println("Bye.");
        }
    }

    private void prompt() {
        out.print("> ");
    }

    private void processLine(String line) {
        String[] commandLine = parseLine(line);
        processCommand(commandLine);
    }

    private void processCommand(String[] args) {
        try {
            Command command = getCommand(args);
            command.run(args);
        } catch (ModuleAdminCommandException e) {
            out.println("Error: command fail: " + Arrays.toString(args));
            printStackTrace(e);
        }
    }

    private Command getCommand(String[] args) {
        return commandFactory.getCommand(args);
    }

    /**
     * コマンドラインのパース.
     * 
     * @param line コマンドライン１行
     * @return 引数の配列
     */
    String[] parseLine(/* @notnull */final String line) {
        return new LineTokenizer().parse(line);
    }

    public static void main(String[] args) {
        try {
            Controller controller = new Controller(args);
            if (args.length == 0) {
                controller.run(System.in);
            } else {
                // The program arguments are treated as one already-split command line, so
                // LineTokenizer is not used for them.
                controller.processCommand(args);
            }
        } catch (final Throwable e) {
            printStackTrace(e);
        }
    }

    /**
     * Prints each throwable, then recurses into its cause, separating them with "------", until
     * getCause returns null.
     */
    private static void printStackTrace(final Throwable t) {
        if (t == null) {
            return;
        }
        t.printStackTrace();
        System.out.println("------");
        printStackTrace(t.getCause());
    }
}
