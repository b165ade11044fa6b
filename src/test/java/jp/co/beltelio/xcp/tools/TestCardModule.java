/*
 * Builds, for the tests, a card module that serves the type TestCard. It registers its terminal
 * factory and card service factory under that type, and accepts only mock cards. It can also
 * package itself as a module jar that the module repository and the admin tool can install. Every
 * Terminals instance shares one list of terminals with a single reader that holds a mock card.
 */
package jp.co.beltelio.xcp.tools;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import jp.co.beltelio.xcp.TestIO;
import jp.co.beltelio.xcp.smartcardio.Card;
import jp.co.beltelio.xcp.smartcardio.CardTerminals;
import jp.co.beltelio.xcp.smartcardio.TerminalFactorySpi;
import jp.co.beltelio.xcp.smartcardio.mock.MockCard;
import jp.co.beltelio.xcp.smartcardio.mock.MockCardTerminal;
import jp.co.beltelio.xcp.smartcardio.mock.MockCardTerminals;
import jp.co.beltelio.xcp.smartcardservice.SmartCardService;
import jp.co.beltelio.xcp.smartcardservice.SmartCardServiceProvider;
import jp.co.beltelio.xcp.smartcardservice.mock.MockSmartCardServiceFactorySpi;
import jp.co.beltelio.xcp.smartcardservice.mock.MockUltimateSmartCardService;
import jp.co.beltelio.xcp.smartcardservice.mock.MockUtility;

/**
 * The provider of a card module for the tests: terminals of the type
 * "TestCard" with one reader, and the card services of its card.
 */
public class TestCardModule extends SmartCardServiceProvider {

    /**
     * TerminalFactory.getInstance looks up this type through the entries the constructor
     * registers.
     */
    public static final String TYPE = "TestCard";
    public static final String NAME = "TestCardModule";

    private static final long serialVersionUID = 1L;

    public TestCardModule() {
        super(NAME, 1.0, "card module of the tests");
        // Maps TerminalFactory.TestCard to the Terminals class, so a factory of this type creates
        // Terminals.
        put("TerminalFactory." + TYPE, Terminals.class.getName());
        put("SmartCardServiceFactory." + TYPE, MockSmartCardServiceFactorySpi.class.getName());
    }

    public boolean isAccept(Card card) {
        return card instanceof MockCard;
    }

    /**
     * Returns the service factory of this type only for a card that isAccept takes; any other card
     * gets null.
     */
    public jp.co.beltelio.xcp.java.security.Provider.Service getService(Card card) {
        return isAccept(card)
                ? jp.co.beltelio.xcp.java.security.Provider.Service.newInstance(this, "SmartCardServiceFactory", TYPE)
                : null;
    }

    public static class Terminals extends TerminalFactorySpi {
        /**
         * Built once per class loader, so every factory instance returns the same reader and card,
         * and the RSA key pair is generated only once.
         */
        private static final CardTerminals TERMINALS = createTerminals();

        /**
         * The parameter is ignored; every instance returns TERMINALS.
         */
        public Terminals(Object parameter) {
        }

        private static CardTerminals createTerminals() {
            MockCardTerminal reader = new MockCardTerminal("TestCard-Reader");
            // The card is presented as soon as the terminals are created, so the reader already
            // holds a card when it is first listed.
            reader.presentCard(new MockCard(new SmartCardService[] {
                    MockUltimateSmartCardService.getInstance(MockUtility.generateRSAKeyPairs(1)) }));
            return new MockCardTerminals(new MockCardTerminal[] { reader });
        }

        protected CardTerminals engineTerminals() {
            return TERMINALS;
        }
    }

    /** The module jar: its CardModuleInfo and the classes of this module. */
    public static File jar(File file) throws IOException {
        Properties info = new Properties();
        info.setProperty("ModuleName", NAME);
        info.setProperty("VendorName", "XCP tests");
        info.setProperty("Version", "1.0");
        // Names this class as the module's first provider, Provider.0.
        info.setProperty("Provider.0", TestCardModule.class.getName());
        return TestIO.jar(file, "META-INF/CardModuleInfo.properties", info,
                new Class[] { TestCardModule.class, Terminals.class });
    }
}
