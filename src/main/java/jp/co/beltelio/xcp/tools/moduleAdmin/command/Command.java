/*
 * Base class for the module admin commands. A command reports through isAccept whether it handles
 * an argument array, and run calls process only in that case. Output goes through println to the
 * PrintStream given at construction, and subclasses use the shared CardModuleRepository.
 */
package jp.co.beltelio.xcp.tools.moduleAdmin.command;

import java.io.PrintStream;

import jp.co.beltelio.xcp.framework.moduleloader.CardModuleRepository;
import java.util.Arrays;

/**
 * コマンドの抽象クラス.
 * 
 */
public abstract class Command {

    /**
     * Private, so subclasses write output only through println.
     */
    private final PrintStream out;
    protected final CardModuleRepository cardModuleRepository;

    protected Command(final PrintStream out,
            CardModuleRepository cardModuleRepository) {
        this.out = out;
        this.cardModuleRepository = cardModuleRepository;
    }

    protected void println(String str) {
        out.println(str);
    }

    /**
     * 引数をチェックし、実行可能ならばtrue
     * 
     * @param args
     */
    abstract boolean isAccept(final String[] args);

    /**
     * コマンドの使い方を表示する
     */
    abstract void usage();

    protected abstract void process(final String[] args)
            throws ModuleAdminCommandException;

    /**
     * Checks isAccept again as a guard. Callers are expected to choose a command with isAccept
     * first, as CommandFactory.getCommand does, so a rejected array ends in an AssertionError.
     */
    public void run(final String[] args) throws ModuleAdminCommandException {
        if (isAccept(args)) {
            process(args);
        } else {
            // ここには来ないようにする
            throw new AssertionError("illegal argument: " + Arrays.toString(args));
        }
    }
}
