/*
 * Stands apart from CardTerminal, so a terminal opts in by implementing both.
 */
package jp.co.beltelio.xcp.smartcardio;

public interface ClosableCardTerminal {

    /**
     * 「isCardPresent()」「connect()」の利用を終了する。
     */
    void close();
}
