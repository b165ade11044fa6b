/*
 * Runs another debug command repeatedly. The first two arguments give a count and a pause in
 * seconds, and the rest are resolved through its own factory to the inner command, which then runs
 * that many times with the pause after each run, including the last. Since matches requires at
 * least four arguments, an inner command name is always present.
 */
package jp.co.beltelio.xcp.debug;

import java.text.NumberFormat;
import java.text.ParseException;

public class RepeatCommand implements VMCommand {

    private VMCommandFactory factory = new VMCommandFactory();

    public void execute(String[] args) {
        NumberFormat nf = NumberFormat.getIntegerInstance();

        try {
            // matches has already checked that both values parse as non-negative; NumberFormat
            // reads only a leading integer, so "3x" or "3.7" gives 3.
            int n = nf.parse(args[1]).intValue();
            int wait = nf.parse(args[2]).intValue();

            if (n == 0) {
                // Zero becomes Integer.MAX_VALUE, so the loop effectively never ends.
                n = Integer.MAX_VALUE;
            }

            // For example, "repeat 5 2 dh" gives n=5, wait=2 and inner arguments {"dh"}.
            String[] newArgs = getInnerCommandArgs(args);
            // Resolved once, before the loop; the usage command matches anything, so an unknown
            // name repeats the usage text.
            VMCommand cmd = factory.createCommand(newArgs);

            for (int i = 0; i < n; i++) {
                System.out.print("[" + i + "]");
                cmd.execute(newArgs);

                try {
                    // Seconds are converted to milliseconds; a wait of zero means no pause.
                    Thread.sleep(wait * 1000);
                } catch (InterruptedException e) {
                    // An interrupt is printed, and the loop continues.
                    e.printStackTrace();
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    public boolean matches(String[] args) {
        return (args.length >= 4)
            && ((args[0].equals("repeat") || args[0].equals("rpt")))
            && (isPositive(args[1]))
            && (isPositive(args[2]));
    }

    private String[] getInnerCommandArgs(String[] args) {
        // Drops the command name, count and wait, and keeps everything from index 3 on.
        String[] newArgs = new String[args.length - 3];

        System.arraycopy(args, 3, newArgs, 0, args.length - 3);

        return newArgs;
    }

    private boolean isPositive(String s) {
        NumberFormat nf = NumberFormat.getIntegerInstance();

        try {
            // Zero is accepted here; negatives and text without a leading integer are rejected.
            return (nf.parse(s).intValue() >= 0);
        } catch (ParseException e) {
            return false;
        }
    }

    public String usage() {
        return "repeat <n> <wait(sec)> <cmd> <arg,...>: repeat command n times, 0 means infinite";
    }

}
