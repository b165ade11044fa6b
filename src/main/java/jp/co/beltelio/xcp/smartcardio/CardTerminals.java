/*
 * Abstract set of card terminals: subclasses implement list(State) and waitForChange, while list()
 * and getTerminal build on list(State) with State.ALL.
 */
package jp.co.beltelio.xcp.smartcardio;

import java.util.Iterator;
import java.util.List;

public abstract class CardTerminals {

    protected CardTerminals() {
    }

    /**
     * @return all terminals
     */
    public List list() throws CardException {
        return list(State.ALL);
    }

    public abstract List list(State state)
            throws CardException;

    /**
     * @return the terminal of that name, or null if there is none
     */
    public CardTerminal getTerminal(String name) {
        // A CardException from listing is swallowed, so null means either that no terminal has
        // this name or that the list could not be read.
        try {
            for (Iterator it = list().iterator(); it.hasNext();) {
                CardTerminal terminal = (CardTerminal) it.next();
                // The first match wins if names repeat; a null name matches no terminal.
                if (terminal.getName().equals(name)) {
                    return terminal;
                }
            }
        } catch (CardException e) {
            // no terminals to look at
        }
        return null;
    }

    public abstract boolean waitForChange(long timeout)
            throws CardException;

    /**
     * Typesafe enumeration: the private constructor limits it to these five constants, so values
     * can be compared with ==.
     */
    public static class State {

        public static final State ALL = new State("ALL");
        public static final State CARD_PRESENT = new State("CARD_PRESENT");
        public static final State CARD_ABSENT = new State("CARD_ABSENT");
        public static final State CARD_INSERTION = new State("CARD_INSERTION");
        public static final State CARD_REMOVAL = new State("CARD_REMOVAL");

        private final String name;

        private State(String name) {
            this.name = name;
        }

        public String toString() {
            return name;
        }
    }
}
