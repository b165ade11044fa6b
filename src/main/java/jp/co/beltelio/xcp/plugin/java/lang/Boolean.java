package jp.co.beltelio.xcp.plugin.java.lang;

/**
 * Boolean型のユーティリティクラス
 * @see java.lang.Boolean
 */
public class Boolean {
	/**
	 * trueなら真を返す。
	 * @param trueOrFalse "true"の場合のみ真を返し、それ以外は偽を返す
	 * @return trueOrFalseの値
	 */
	public static boolean parseBoolean(final String trueOrFalse) {
		return trueOrFalse.equalsIgnoreCase("true");
	}
	/**
	 * 文字列に変換する。
	 * @param b 真偽値
	 * @return 変換された文字列
	 */
	public static String toString(final boolean b) {
		return java.lang.Boolean.toString(b);
	}
}
