/*
 * Entry point for a command-line admin tool. It launches XprFacade, then either runs the program
 * arguments once as a command or reads commands line by line from the given stream. Each line is
 * split by LineTokenizer, mapped to a Command by CommandFactory, and run. A failed command prints
 * an error and its cause chain, and the loop continues. All output goes to System.out, which the
 * factory shares.
 */
package jp.co.beltelio.xcp.plugin.repository.admin.command;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;

import jp.co.beltelio.xcp.plugin.api.XprFacade;
import jp.co.beltelio.xcp.plugin.api.XprFacadeException;

/**
 * CardModuleを管理するためのAdminToolのメインクラス。
 * 
 * 
 */
public class Controller {
	
	// コマンド管理クラス
	private final CommandFactory factory;

	// 出力
	private final PrintStream out;

        /**
         * コントローラを作る。 XprFacadeを起動する。 CommandFactoryも初期化しておく。
         * 
         * @param args
         * @throws XprFacadeException
         */
        Controller(final String[] args) throws XprFacadeException {
                // Launch comes before the factory is built; if it throws, main's catch prints the
                // trace and the tool ends.
                XprFacade.launch();
		out = System.out;
		this.factory = new CommandFactory(out);
	}

	void run(final InputStream source) throws IOException, ModuleAdminCommandException {
		out.println("JSCA CardModule Admin tool.");
		final BufferedReader br = new BufferedReader(new InputStreamReader(source));
		try {
			prompt();
			// readLine returns null at end of input, which ends the loop.
			for (String line = br.readLine(); line != null; line = br.readLine()) {
				// １行読み込んで、コマンドを取得して、実行。
				processLine(line);
				prompt();
			}
		} finally {
			// Runs even if a command throws; closing the reader also closes the supplied stream.
			br.close();
			out.println("Bye.");
		}
	}

	private void prompt() {
		out.print("> ");
	}

	private void processLine(String line) {
		this.processCommand(parseLine(line));
	}

	private void processCommand(final String[] args) {
            try {
                // Only ModuleAdminCommandException is caught here; any other exception leaves this
                // method and, in interactive mode, ends the loop.
                getCommand(args).run(args);
            } catch (ModuleAdminCommandException e) {
                out.println("Error: command fail: " + Arrays.toString(args));
                printStackTrace(e);
            }
	}
	
	private Command getCommand(final String[] args) {
		return factory.getCommand(args);
	}

	String[] parseLine(final String line) {
		return new LineTokenizer().parse(line);
	}

        public static void main(final String[] args) {
                try {
			final Controller controller = new Controller(args);
			// With no arguments the tool is interactive; otherwise the arguments themselves form
			// one command and are not tokenized.
			if (args.length == 0) {
				controller.run(System.in);
			} else {
				controller.processCommand(args);
			}
		} catch (Throwable e) {
			printStackTrace(e);
		}
	}

	/**
	 * Recurses down getCause, printing each trace followed by a dashed line, and stops at null.
	 */
	private static void printStackTrace(final Throwable e) {
		if (e == null) {
			return;
		}
		e.printStackTrace();
		System.out.println("------");
		printStackTrace(e.getCause());
	}

}
