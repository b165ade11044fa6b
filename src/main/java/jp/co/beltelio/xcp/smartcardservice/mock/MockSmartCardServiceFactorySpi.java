/*
 * Adapts a mock card to the service-factory SPI: service lookup and disconnection are passed to
 * the MockCard, and card-level exceptions are rewrapped as SmartCardException.
 */
package jp.co.beltelio.xcp.smartcardservice.mock;

import jp.co.beltelio.xcp.smartcardio.CardException;
import jp.co.beltelio.xcp.smartcardio.mock.MockCard;
import jp.co.beltelio.xcp.smartcardservice.SmartCardException;
import jp.co.beltelio.xcp.smartcardservice.SmartCardService;
import jp.co.beltelio.xcp.smartcardservice.SmartCardServiceFactorySpi;

public class MockSmartCardServiceFactorySpi extends SmartCardServiceFactorySpi {
    private final MockCard card;

    public MockSmartCardServiceFactorySpi(Object card) {
        // The argument is typed Object but must be a MockCard; anything else makes this cast throw
        // ClassCastException during construction.
        this.card = (MockCard)card;
    }

    public SmartCardService[] getSmartCardServices() throws SmartCardException {
        return card.getSmartCardServices();
    }

    public void disconnect(boolean reset) throws SmartCardException {
        try {
            card.disconnect(reset);
        } catch (CardException e) {
            throw new SmartCardException(e);
        }
    }
}
