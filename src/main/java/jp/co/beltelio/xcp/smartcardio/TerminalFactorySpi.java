/*
 * Abstract base class: each concrete subclass must supply its CardTerminals through
 * engineTerminals.
 */
package jp.co.beltelio.xcp.smartcardio;

/**
 * <p>
 * <tt>CardTerminalsを返す。
 * </p>
 */
public abstract class TerminalFactorySpi {

    protected TerminalFactorySpi() {
    }

    protected abstract CardTerminals engineTerminals();
}
