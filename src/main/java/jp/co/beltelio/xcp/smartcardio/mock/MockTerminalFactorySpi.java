/*
 * Factory engine that serves one CardTerminals object for its lifetime: the initialization
 * parameter itself when it is a CardTerminals, otherwise a new MockCardTerminals with no
 * terminals.
 */
package jp.co.beltelio.xcp.smartcardio.mock;

import jp.co.beltelio.xcp.smartcardio.CardTerminals;
import jp.co.beltelio.xcp.smartcardio.TerminalFactorySpi;

public class MockTerminalFactorySpi extends TerminalFactorySpi {
    private final Object initializeParameter;
    private final CardTerminals engineTerminals;

    public MockTerminalFactorySpi(Object initializeParameter) {
        this.initializeParameter = initializeParameter;
        this.engineTerminals = (this.initializeParameter instanceof CardTerminals) ? ((CardTerminals) this.initializeParameter) : new MockCardTerminals();
    }

    protected CardTerminals engineTerminals() {
        return engineTerminals;
    }

    /**
     * Returns the parameter as received, even when it was not a CardTerminals and so went unused.
     */
    public Object getInitializeParameter() {
        return initializeParameter;
    }
}
