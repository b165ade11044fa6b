/*
 * Groups a fixed set of MockCardTerminal objects and lists them by card state. A snapshot of which
 * terminals hold a card is taken at construction and again at the start of each waitForChange.
 * CARD_INSERTION and CARD_REMOVAL compare live presence against that snapshot, and waitForChange
 * polls every 100 ms until live presence differs from it.
 */
package jp.co.beltelio.xcp.smartcardio.mock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.beltelio.xcp.smartcardio.CardException;
import jp.co.beltelio.xcp.smartcardio.CardTerminal;
import jp.co.beltelio.xcp.smartcardio.CardTerminals;

public class MockCardTerminals extends CardTerminals {
    private final MockCardTerminal[] terminals;

    MockCardTerminals() {
        this(new MockCardTerminal[0]);
    }

    public MockCardTerminals(MockCardTerminal[] terminals) {
        // Only the array is copied; the terminal objects are shared, so presentCard on them is
        // seen here.
        this.terminals = (MockCardTerminal[]) terminals.clone();

        this.presentState = new boolean[terminals.length];
        updatePresentState();
    }

    private final boolean[] presentState;

    private void updatePresentState() {
        for (int i = 0; i < terminals.length; i++) {
            presentState[i] = terminals[i].isCardPresent();
        }
    }

    private boolean checkPresentState() {
        for (int i = 0; i < terminals.length; i++) {
            if (presentState[i] != terminals[i].isCardPresent()) {
                return true;
            }
        }

        return false;
    }

    public List list(State state) throws CardException {
        final ArrayList list = new ArrayList();
        for (int i = 0; i < terminals.length; i++) {
            if (checkCardTerminalState(state, terminals[i])) {
                list.add(terminals[i]);
            }
        }

        return Collections.unmodifiableList(list);
    }

    private boolean checkCardTerminalState(State state, CardTerminal terminal)
            throws CardException {
        if (state == State.ALL) {
            return true;
        } else if (state == State.CARD_PRESENT) {
            return terminal.isCardPresent();
        } else if (state == State.CARD_ABSENT) {
            return !terminal.isCardPresent();
        } else if (state == State.CARD_INSERTION) {
            // The terminal's index is found by equals to reach its snapshot entry; a terminal not
            // in this set falls through to false.
            for (int i = 0; i < terminals.length; i++) {
                if (terminals[i].equals(terminal)) {
                    return !presentState[i] && terminals[i].isCardPresent();
                }
            }
        } else if (state == State.CARD_REMOVAL) {
            for (int i = 0; i < terminals.length; i++) {
                if (terminals[i].equals(terminal)) {
                    return presentState[i] && !terminals[i].isCardPresent();
                }
            }
        }
        return false;
    }

    /**
     * Each loop sleeps before checking, so a change is reported only after at least 100 ms. A
     * timeout of 0 polls without limit. With timeout 250 the checks fall near 100, 200 and 300 ms,
     * since the limit is tested only before each sleep.
     */
    public boolean waitForChange(long timeout) throws CardException {
        long start = System.currentTimeMillis();
        updatePresentState();
        while (timeout == 0 || start + timeout > System.currentTimeMillis()) {
            sleep();
            if (checkPresentState()) {
                return true;
            }
        }

        return false;
    }

    private void sleep() throws CardException {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            throw new CardException(e);
        }
    }
}
