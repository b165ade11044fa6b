/*
 * Checked exception signalling a failed card module repository operation, built from either an
 * underlying cause or a message.
 */
package jp.co.beltelio.xcp.framework.moduleloader;

/**
 * カードモジュールリポジトリの操作で発生する例外です
 **/
public class CardModuleRepositoryException extends Exception{

	/**
	 *	Serial Version UID
	 */
	private static final long serialVersionUID = -803349733219897831L;

	/**
	 * Wraps a lower-level failure; the message becomes the cause's toString, or null when cause is
	 * null.
	 */
	public CardModuleRepositoryException(Throwable cause) {
        super(cause);
    }

	public CardModuleRepositoryException(String message){
		super(message);
	}
}
