/*
 * Wraps one card reader terminal: it reports the reader's name and whether a card is inserted, and
 * enumerates the inserted card's services as CardServiceHandle objects. Card-layer failures are
 * rewrapped as JSCACardException.
 */
package jp.co.beltelio.xcp.framework;

import java.util.ArrayList;
import java.util.List;

import jp.co.beltelio.xcp.smartcardio.CardException;
import jp.co.beltelio.xcp.smartcardio.CardTerminal;
import jp.co.beltelio.xcp.smartcardservice.SmartCardService;
import jp.co.beltelio.xcp.smartcardservice.SmartCardServiceFactory;

/**
 * ICカードリーダー. bind(cardreader).list(or name).真にカードがリーダーにさしてあるかみる
 * <code>CardTerminalHandle</code>は、物理カードリーダーデバイスのハンドルです。実際のランタイム定数のインスタンスは、{@link CardTerminalsHandle}を通して取得できます。
 * <p>
 * 
 * @see CardTerminalsHandle
 */
public class CardTerminalHandle {
	private final CardTerminal terminal;

	/**
	 * Package-private, so only classes in this package can create handles.
	 */
	CardTerminalHandle(CardTerminal terminal) {
		this.terminal = terminal;
	}

	/**
	 * カードリーダーの名前を取得する。
	 * 
	 * @return <code>String</code>カードリーダーの名前
	 */
	public String getName() {
		return terminal.getName();
	}

	/**
	 * Cardが挿されているかを判断します。
	 * 
	 * @return booleanつながっていたらtrue,つながっていなかったらfalse
	 * @throws JSCACardException
	 */
	public boolean isCardPresent() throws JSCACardException {
		try {
			// Card presence is asked of the terminal on every call, never cached.
			return terminal.isCardPresent();
		} catch (CardException e) {
			throw new JSCACardException(e);
		}
	}

	/**
	 * ICカードがもつカードサービスを列挙します。
	 * 
	 * @return サービスの <code>CardServiceHandle</code> の配列
	 * @throws JSCACardException
	 */
	public CardServiceHandle[] getCardServices() throws JSCACardException {
		try {
			// Each call connects anew, passing "*" to connect, and asks the factory for that
			// card's services; the connection is not kept in a field.
			SmartCardService[] services = SmartCardServiceFactory
					.getInstance(terminal.connect("*")).getSmartCardServices();
			// Wraps the services one to one in the factory's order, so three services yield a
			// three-element array.
			List result = new ArrayList(services.length);
			for (int i = 0; i < services.length; i++) {
				result.add(new CardServiceHandle(services[i]));
			}
			return (CardServiceHandle[]) result
					.toArray(new CardServiceHandle[result.size()]);
		} catch (Exception e) {
			// Catches Exception broadly, so any failure in connect, service lookup or wrapping,
			// including runtime exceptions, surfaces as JSCACardException.
			throw new JSCACardException(e);
		}
	}
}
