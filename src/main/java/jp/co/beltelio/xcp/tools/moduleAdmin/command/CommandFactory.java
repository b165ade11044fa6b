/*
 * Holds a fixed, ordered array of commands and returns the first one whose isAccept matches the
 * arguments. UsageCommand is last and accepts any array, so it is the fallback for unrecognised
 * input and prints the usage text of the other commands.
 */
package jp.co.beltelio.xcp.tools.moduleAdmin.command;

import java.io.PrintStream;

import jp.co.beltelio.xcp.framework.moduleloader.CardModuleRepository;

/**
 * カードモジュール用コマンドのファクトリクラス.
 * 
 */
public class CommandFactory {

    /**
     * 順番重要：usage情報の表示順
     */
    private final Command[] commands;

    /**
     * Array order sets both the matching priority in getCommand and the order of the usage lines.
     * UsageCommand must stay last, or it would catch arguments meant for the commands after it.
     */
    public CommandFactory(PrintStream out,
            CardModuleRepository cardModuleRepository) {
        commands = new Command[] { new ListModulesCommand(out, cardModuleRepository),
                new InstallModuleCommand(out, cardModuleRepository),
                new UnInstallModuleCommand(out, cardModuleRepository),
                new UsageCommand(out, cardModuleRepository), };
    }

    /**
     * For {"lm"} the loop returns ListModulesCommand. For {"foo"} no specific command matches, and
     * UsageCommand returns it.
     */
    public Command getCommand(String[] args) {
        for (int i = 0; i < commands.length; i++) {
            if (commands[i].isAccept(args)) {
                return commands[i];
            }
        }
        // UsageCommand を登録すべきだが、一応チェック
        throw new AssertionError(
                "UsageCommand#isAccept が 常に true を返すので、ここに来ることはないはず");
    }

    /**
     * An inner (non-static) class, so usage can read the enclosing factory's commands array.
     */
    private class UsageCommand extends Command {

        protected UsageCommand(PrintStream out,
                CardModuleRepository cardModuleRepository) {
            super(out, cardModuleRepository);
        }

        @Override
        public boolean isAccept(String[] args) {
            return true;
        }

        @Override
        protected void process(String[] args) throws ModuleAdminCommandException {
            usage();
        }

        @Override
        public void usage() {
            for (int i = 0; i < commands.length; i++) {
                // Skipping itself keeps usage from calling itself without end.
                if (commands[i] != this) {
                    commands[i].usage();
                }
            }
        }
    }
}
