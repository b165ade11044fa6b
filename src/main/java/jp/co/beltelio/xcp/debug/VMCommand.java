/*
 * Contract for debug commands: test whether an argument list selects it, run it, and describe its
 * usage.
 */
package jp.co.beltelio.xcp.debug;

public interface VMCommand {

    void execute(String[] args);

    boolean matches(String[] args);

    String usage();
}
