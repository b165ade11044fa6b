package jp.co.beltelio.xcp.framework;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;

import jp.co.beltelio.xcp.smartcardio.TerminalFactory;

/**
 * ICカードプラットフォームとのバインド情報を持つクラス。 
 *
 */
public class CoreLogic
{
	private final TerminalFactory factory;


	/**
	 * 指定されたプロトコル名に関連づいた、 ICカードファクトリを返す。
	 * @param protocol プロトコル名
	 * @param parameter 引数
	 * @param provider プロバイダ
	 * @return IC カードロジック
	 * @throws NoSuchAlgorithmException 該当するファクトリが見つからない
	 */
	public static CoreLogic getInstance(String protocol, Object parameter, Provider provider)
	throws NoSuchAlgorithmException
	{
		return new CoreLogic(TerminalFactory.getInstance(protocol, parameter, provider));
	}


	private CoreLogic(TerminalFactory factory) {
		if (factory == null) throw new NullPointerException();
		this.factory = factory;
	}


	/**
	 * ICカードリーダファクトリによって管理されているICカードリーダのハンドラを取得します。
	 * @return <code>CardTerminals</code>を包む<code>CardTerminalsHandle</code>。
	 */
	public CardTerminalsHandle getCardTerminals()
	{
		return new CardTerminalsHandle(factory.terminals());
	}
}
