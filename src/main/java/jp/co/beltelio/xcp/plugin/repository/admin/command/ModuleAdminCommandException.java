/*
 * Checked exception for a failed admin command; Controller catches it per command, prints it with
 * its cause chain, and keeps reading.
 */
package jp.co.beltelio.xcp.plugin.repository.admin.command;

public class ModuleAdminCommandException extends Exception {
  private static final long serialVersionUID = -1486896187186213972L;

  public ModuleAdminCommandException(final Throwable cause) {
    super(cause);
  }

  public ModuleAdminCommandException(final String message) {
    super(message);
  }

  public ModuleAdminCommandException(final String message, final Throwable cause) {
    super(message, cause);
  }
}
