package jp.co.beltelio.xcp.smartcardservice;

import java.security.Provider;

import jp.co.beltelio.xcp.smartcardio.Card;

public abstract class SmartCardServiceProvider extends Provider {

    /**
     * @param name
     * @param version
     * @param info
     */
    protected SmartCardServiceProvider(String name, double version, String info){
        super(name, version, info);
    }

    /**
     * @param card
     * @return
     */
    public abstract boolean isAccept(Card card);

    /**
     *
     * @param card
     * @return the service for the card, or null if there is none
     */
    public abstract jp.co.beltelio.xcp.java.security.Provider.Service getService(Card card);
}
