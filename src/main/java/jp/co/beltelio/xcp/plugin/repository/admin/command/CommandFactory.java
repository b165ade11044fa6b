/*
 * Hands a tokenized command line to the first command in a fixed array whose isAccept matches; a
 * help command catches everything else.
 */
package jp.co.beltelio.xcp.plugin.repository.admin.command;

import java.io.PrintStream;

/**
 * • 各Commandの作成を行う
 * • Commandはステートレスなので、あらかじめ作成したものを使い回す
 * <pre>
 *      + ListModulesCommand : listコマンドクラス
 *      + InstallModuleCommand : install's
 *      + UnInstallModuleCommand : uninstall's
 *      + UsageCommand : それ以外すべてのコマンド
 * </pre>
 * 
 */
public class CommandFactory {
    
    private final Command[] commands;
    
    public CommandFactory(final PrintStream out) {
        // Order matters: getCommand returns the first match and UsageCommand accepts any input, so
        // it must stay last or it would hide every command placed after it.
        commands = new Command[] {
               new ListModulesCommand(out),
               new InstallModuleCommand(out),
               new UnInstallModuleCommand(out),
               new UsageCommand(out),
        };
    }

    public Command getCommand(final String[] args) {
        for (int i = 0; i < commands.length; i++) {
            if (commands[i].isAccept(args)) {
                return commands[i];
            }
        }
        
        throw new AssertionError("UsageCommand#isAccept が 常に true を返すので、ここに来ることはないはず");
    }
    
    /**
     * Inner, non-static class so that usage can reach the enclosing factory's commands array.
     */
    private class UsageCommand extends Command {
        protected UsageCommand(final PrintStream out) {
            super(out);
        }

        public boolean isAccept(String[] args) {
            return true;
        }

        protected void process(String[] args) throws ModuleAdminCommandException {
            // Unrecognized input, including an empty or null array, prints the usage line of every
            // other command.
            usage();
        }

        public void usage() {
            for (int i = 0; i < commands.length; i++) {
                // Skipping itself keeps usage from calling itself endlessly.
                if (commands[i] != this) {
                    commands[i].usage();
                }
            }
        }
    }
}
