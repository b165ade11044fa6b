/*
 * Checked exception of this package's context code, taking a message, a cause or both, as
 * Exception does.
 */
package jp.co.beltelio.xcp.tools.jscac.context;

public class ContextException extends Exception {
  private static final long serialVersionUID = 2912473940214387411L;

  public ContextException(final String message) {
    super(message);
  }

  public ContextException(final Throwable cause) {
    super(cause);
  }

  public ContextException(final String message, final Throwable cause) {
    super(message, cause);
  }
}
