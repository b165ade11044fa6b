/*
 * Wraps a CardTerminals object and hands out a CardTerminalHandle for each reader it reports. list
 * wraps every terminal from a full listing and converts a CardException into JSCACardException.
 * getCardTerminal looks up one reader by name and returns null when none matches.
 */
package jp.co.beltelio.xcp.framework;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.beltelio.xcp.smartcardio.CardException;
import jp.co.beltelio.xcp.smartcardio.CardTerminal;
import jp.co.beltelio.xcp.smartcardio.CardTerminals;

/**
 * ICカードリーダのセットのハンドル。
 * このクラスは<code>CardTerminals</code>のプロキシとして動きます。 
 *
 */
public class CardTerminalsHandle
{
	private final CardTerminals terminals;

	CardTerminalsHandle(CardTerminals terminals)
	{
		// Rejecting null here lets list and getCardTerminal use terminals without further checks.
		if (terminals == null) throw new NullPointerException();
		this.terminals = terminals;
	}

	/**
	 * すべてのカードリーダのリストを取得する。
	 * @return <code>CardTerminalHandle</code>の配列
	 * @throws JSCACardException
	 */
	public CardTerminalHandle[] list() throws JSCACardException
	{
		try {
			List terms = terminals.list();
			List result = new ArrayList(terms.size());
			// The list is raw, so each element is cast to CardTerminal, and every call builds new
			// handles.
			for(Iterator it = terms.iterator() ;it.hasNext();) {
				result.add(new CardTerminalHandle((CardTerminal)it.next()));
			}
			// The array is sized exactly, so an empty terminal list gives a zero-length array, not
			// null.
			return (CardTerminalHandle[])result.toArray(new CardTerminalHandle[result.size()]);
		} catch (CardException e) {
			// The original CardException is kept as the cause.
			throw new JSCACardException(e);
		}
	}

	/**
	 * カードリーダー名を指定して本当のカードリーダが存在するかを判別する。
	 * @param name カードリーダー名
	 * @return 存在したら IC カードリーダーに対応する <code>CardTerminalのHandle</code>, 無かったら null
	 */
	public CardTerminalHandle getCardTerminal(String name)
	{
		CardTerminal terminal = terminals.getTerminal(name);
		// Returning early avoids wrapping a null terminal.
		if (terminal == null) return null;
		return new CardTerminalHandle(terminal);
	}	


}
