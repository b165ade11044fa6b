/*
 * Security provider that maps the key TerminalFactory.Mock to the MockTerminalFactorySpi class
 * name, under the provider name MockCardTerminal.
 */
package jp.co.beltelio.xcp.smartcardio.mock;

import java.security.Provider;

public class MockTerminalFactoryProvider extends Provider {
    private static final long serialVersionUID = -3460546160029020038L;

    public static final String TYPE = "Mock";
    public static final String KEY = "TerminalFactory." + TYPE;
    public static final String NAME = "MockCardTerminal";
    public static final double VERSION = 1.0;
    public static final String INFO = "Dummy provider for smartcardio";

    {
        // The instance initializer runs after super returns, so the entry is added once the name,
        // version and info are set.
        put(KEY, MockTerminalFactorySpi.class.getName());
    }

    public MockTerminalFactoryProvider() {
        super(NAME, VERSION, INFO);
    }
}
