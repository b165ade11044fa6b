/*
 * Single checked exception type that commands throw from process and run, carrying a message, a
 * cause, or both.
 */
package jp.co.beltelio.xcp.tools.moduleAdmin.command;

public class ModuleAdminCommandException extends Exception {

    private static final long serialVersionUID = -1486896187186213972L;

    public ModuleAdminCommandException(Throwable cause) {
        super(cause);
    }

    public ModuleAdminCommandException(String message) {
        super(message);
    }

    public ModuleAdminCommandException(String message, Throwable cause) {
        super(message, cause);
    }
}
