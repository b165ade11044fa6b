/*
 * Entry point that hands its arguments to the shared factory, which picks a command, then runs
 * that command with the same arguments.
 */
package jp.co.beltelio.xcp.debug;

public class DbgCmd {

    private static VMCommandFactory factory = new VMCommandFactory();

    public static void execute(String[] args) {
        VMCommand cmd = factory.createCommand(args);

        cmd.execute(args);
    }

    public static void main(String[] args) {
        execute(args);
    }

}
