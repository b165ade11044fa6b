/*
 * Holds the per-reader connection state: a CardTerminal fixed at construction, plus a Card,
 * SmartCardService and SmartCardServiceFactory that start null and are filled in or replaced
 * through setters.
 */
package jp.co.beltelio.xcp.jscapi;

import jp.co.beltelio.xcp.smartcardio.Card;
import jp.co.beltelio.xcp.smartcardio.CardTerminal;
import jp.co.beltelio.xcp.smartcardservice.SmartCardService;
import jp.co.beltelio.xcp.smartcardservice.SmartCardServiceFactory;

/**
 *  <p> Cardへアクセスするためのクラス</p>
 *
 *          CardTerminalと、接続されたCard、SmartCardService、
 *          SmartCardServiceFactoryを保持する。
 *
 */
public class CardReaderHandler
{
    /**
     * Never reassigned after construction, since it has no setter.
     */
    private CardTerminal terminal;
    private Card card;
    private SmartCardService service;
    private SmartCardServiceFactory serviceFactory;

    /**
     * <p>CardReaderが持つCardTerminalを返す</p>
     *
     *
     * @return CardTerminal
     */
    public CardTerminal getTerminal()
    {
        return terminal;
    }

    /**
     * <p>コンストラクタ</p>
     *
     * <p>CardTerminalを受け取って初期化する</p>
     *
     * @param terminal CardTerminal
     */
    public CardReaderHandler(CardTerminal terminal)
    {
        // The terminal is stored as given, without a null check.
        this.terminal = terminal;
        // These explicit nulls mark the handler as unconnected until setCard and the other setters
        // are called.
        this.card = null;
        this.service = null;
        this.serviceFactory = null;
    }

    /**
     * <p>接続中のCardを返す</p>
     *
     * @return Card 未接続の場合はnull
     */
    public Card getCard()
    {
        return card;
    }

    /**
     * Stores the value unchecked; passing null puts the handler back in the state that getCard
     * reports as unconnected.
     */
    public void setCard(Card card)
    {
        this.card = card;
    }

    public SmartCardService getService()
    {
        return service;
    }

    public void setService(SmartCardService aService)
    {
        this.service = aService;
    }

    public SmartCardServiceFactory getServiceFactory()
    {
        return serviceFactory;
    }

    public void setServiceFactory(SmartCardServiceFactory serviceFactory)
    {
        this.serviceFactory = serviceFactory;
    }
}
