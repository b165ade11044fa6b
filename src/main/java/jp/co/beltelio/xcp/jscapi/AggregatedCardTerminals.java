/*
 * Flattens the terminal lists of several CardTerminals sources into one list, built once in the
 * constructor and handed out read-only.
 */
package jp.co.beltelio.xcp.jscapi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import jp.co.beltelio.xcp.smartcardio.CardException;
import jp.co.beltelio.xcp.smartcardio.CardTerminals;

/**
 * Combines the terminals of several CardTerminals into one list.
 */
class AggregatedCardTerminals extends CardTerminals {
    private ArrayList terminals = new ArrayList();

    public AggregatedCardTerminals(final Collection collection) throws CardException {
        for (Iterator i = collection.iterator(); i.hasNext();) {
            CardTerminals ts = (CardTerminals) i.next();
            // Copies each source's current terminals in iteration order and keeps duplicates; a
            // CardException from any source aborts construction, and terminals a source gains
            // later never appear here.
            terminals.addAll(ts.list());
        }
    }
    /**
     * @see jp.co.beltelio.xcp.smartcardio.CardTerminals#list()
     */
    public List list() {
        // This is a read-only view, so calling add or remove on it throws
        // UnsupportedOperationException.
        return Collections.unmodifiableList(terminals);
    }

    /**
     * @see jp.co.beltelio.xcp.smartcardio.CardTerminals#list(jp.co.beltelio.xcp.smartcardio.CardTerminals.State)
     */
    public List list(State state) {
        throw new RuntimeException("Not Implemented.");
    }

    /**
     * @see jp.co.beltelio.xcp.smartcardio.CardTerminals#waitForChange(long)
     */
    public boolean waitForChange(long timeout) {
        // not supported
        return false;
    }

}
