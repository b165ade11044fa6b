/*
 * Checked exception for this framework; each constructor passes its message, its cause or both
 * straight to Exception unchanged.
 */
package jp.co.beltelio.xcp.framework;

/**
 * JSCACardにおける例外クラス。
 *
 */
public class JSCACardException extends Exception {
	private static final long serialVersionUID = 1392810503577313834L;

	public JSCACardException(String message) {
		super(message);
	}

	public JSCACardException(String message, Throwable cause) {
		super(message, cause);
	}

	public JSCACardException(Throwable cause) {
		super(cause);
	}
}
