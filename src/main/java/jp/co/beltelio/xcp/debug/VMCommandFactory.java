/*
 * Picks the debug command for an argument list by asking a fixed table of shared instances in
 * order and returning the first one whose matches accepts. The usage command sits last and accepts
 * anything, so every lookup returns a command, and unrecognized input prints the usage of all the
 * other entries. The instances are static, so separate factories hand out the same objects.
 */
package jp.co.beltelio.xcp.debug;

public class VMCommandFactory {

    /**
     * Order decides ties: earlier entries win, and UsageCommand must stay last or it would hide
     * every entry after it.
     */
    private static final VMCommand[] CMDS = {
        new DumpHeapCommand(),
        new DumpThreadsCommand(),
        new ChangeLogLevelCommand(),
        new RepeatCommand(),
        new DumpFreeMemCommand(),
        new GCCommand(),
        new CllTest(),
        new ListProviderCommand(),
        new DumpPolicyCommand(),
        new UsageCommand(),
    };

    public VMCommand createCommand(String[] args) {
        for (int i = 0; i < CMDS.length; i++) {
            if (CMDS[i].matches(args)) {
                return CMDS[i];
            }
        }

        /* CAUTION : never arrive here */
        throw new AssertionError("never reach here");
    }

    private static class UsageCommand implements VMCommand {

        public void execute(String[] args) {
            System.out.println(usage());
        }

        public boolean matches(String[] args) {
            return true;
        }

        public String usage() {
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < CMDS.length; i++) {
                // Skips itself, so the listing holds only the other commands, one per line.
                if (!(CMDS[i].getClass().equals(UsageCommand.class))) {
                    sb.append(CMDS[i].usage());
                    sb.append("\n");
                }
            }

            return sb.toString();
        }
    }
}
