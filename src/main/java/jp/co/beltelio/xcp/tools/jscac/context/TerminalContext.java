/*
 * Holds one card terminal and the service context chosen on it, and hands out the smart card
 * services reachable through that terminal. The first lookup connects a card on the terminal and
 * asks the card module context for a service factory built from it. That factory is cached, reused
 * by every later lookup and disconnected by close. Services are looked up by index or by name. A
 * chosen service is wrapped in a ServiceContext, which getServiceContext returns until
 * resetServiceContext clears it.
 */
package jp.co.beltelio.xcp.tools.jscac.context;

import jp.co.beltelio.xcp.smartcardio.Card;
import jp.co.beltelio.xcp.smartcardio.CardException;
import jp.co.beltelio.xcp.smartcardio.CardTerminal;
import jp.co.beltelio.xcp.smartcardservice.SmartCardException;
import jp.co.beltelio.xcp.smartcardservice.SmartCardService;
import jp.co.beltelio.xcp.smartcardservice.SmartCardServiceFactory;

/**
 * ターミナルコンテキスト.
 * カレントターミナルと現在生成されたサービスコンテキストを保持する.
 * 
 */
public class TerminalContext {

    private final CardTerminal currentTerminal;
    private final CardModuleContext cardModuleContext;
    /**
     * Null means no service is selected; getServiceContext then throws instead of returning null.
     */
    private ServiceContext serviceContext = null;

    /**
     * Stays null until the first service lookup; close disconnects only when it has been created,
     * so closing a context that never listed services does nothing.
     */
    private SmartCardServiceFactory serviceFactory = null;

    public TerminalContext(CardTerminal terminal,
            CardModuleContext cardModuleContext) {
        this.currentTerminal = terminal;
        this.cardModuleContext = cardModuleContext;
    }

    public void close() throws ContextException {
        if (serviceFactory != null) {
            try {
                serviceFactory.disconnect(true);
            } catch (SmartCardException ex) {
                throw new ContextException(ex);
            }
        }
    }

    public void setServiceContext(SmartCardService smartCardService) {
        // Replaces any earlier selection; the previous ServiceContext is simply dropped.
        this.serviceContext = new ServiceContext(smartCardService);
    }

    public ServiceContext getServiceContext() throws ContextException {
        if (serviceContext == null) {
            throw new ContextException("ServiceContext not selected.");
        }
        return serviceContext;
    }

    public boolean hasServiceContext() {
        return this.serviceContext != null;
    }

    public void resetServiceContext() {
        this.serviceContext = null;
    }

    /**
     * ターミナル名称取得(カレントターミナル)
     * 
     * @return ターミナル名称
     */
    public String getTerminalName() {
        return currentTerminal.getName();
    }

    /**
     * サービスコンテキストを設定.
     * 
     * @param index
     */
    public void setServiceContext(final int index) throws ContextException {
        // getCardService(int) returns null for an out-of-range index, so with two services an
        // index of 2 ends in the exception below as "Service (2) not found.".
        final SmartCardService service = getCardService(index);
        if (service == null) {
            throw new ContextException("Service (" + index + ") not found.");
        }
        setServiceContext(service);
    }

    private Card connectCard() throws CardException {
        return currentTerminal.connect("*"/* JSCAとしてはよろしくないけど */);
    }

    private SmartCardServiceFactory getSmartCardServiceFactory()
            throws ContextException {
        // 初回のみ生成し、以降は同じものを使う
        if (serviceFactory == null) {
            serviceFactory = createSmartCardServiceFactory();
        }
        return serviceFactory;
    }

    private SmartCardServiceFactory createSmartCardServiceFactory()
            throws ContextException {
        try {
            // The card is connected only here, once per cached factory; a CardException from
            // connect is rethrown as a ContextException.
            return cardModuleContext.getSmartCardServiceFactory(connectCard());
        } catch (CardException ex) {
            throw new ContextException(ex);
        }
    }

    private SmartCardService[] getSmartCardServices() throws ContextException {
        try {
            // The factory is asked again on every call rather than the array being kept, so each
            // caller sees the factory's current list.
            return getSmartCardServiceFactory().getSmartCardServices();
        } catch (SmartCardException ex) {
            throw new ContextException(ex);
        }
    }

    private String[] getServiceNames(SmartCardService[] smartCardServices)
            throws ContextException {
        try {
            // Names come out in the order the factory returns the services, so index i here
            // matches getCardService(i) as long as that order stays the same between calls.
            String[] result = new String[smartCardServices.length];
            for (int i = 0; i < smartCardServices.length; i++) {
                result[i] = smartCardServices[i].getName();
            }
            return result;
        } catch (SmartCardException ex) {
            throw new ContextException(ex);
        }
    }

    public String[] getServiceNames() throws ContextException {
        return getServiceNames(getSmartCardServices());
    }

    public SmartCardService getCardService(String serviceName)
            throws ContextException {
        try {
            final SmartCardService[] smartCardServices = getSmartCardServices();
            for (int i = 0; i < smartCardServices.length; i++) {
                // The match is exact and case sensitive, and the first service with that name
                // wins; a null serviceName throws NullPointerException once any service exists.
                if (serviceName.equals(smartCardServices[i].getName())) {
                    return smartCardServices[i];
                }
            }
        } catch (SmartCardException ex) {
            throw new ContextException(ex);
        }
        // Unlike getCardService(int), a missing service is reported by exception rather than by
        // null.
        throw new ContextException("Service (" + serviceName + ") not found.");
    }

    /**
     * カードサービス取得(index が範囲外の場合は null).
     * 
     * @param index
     * @return カードサービス
     */
    public SmartCardService getCardService(int index) throws ContextException {
        SmartCardService[] smartCardServices = getSmartCardServices();
        // Negative indexes are rejected as well as ones past the end; with three services only 0,
        // 1 and 2 return a service.
        if (0 <= index && index < smartCardServices.length) {
            return smartCardServices[index];
        }
        return null;
    }
}
