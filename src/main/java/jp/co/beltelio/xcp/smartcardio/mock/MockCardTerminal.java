/*
 * Simulates a card reader; a test inserts and removes a MockCard with presentCard and removeCard.
 * connect checks the protocol name, then connects whatever card is present. The wait methods block
 * on this terminal's monitor until presence changes or time runs out, and the notifyAll in
 * presentCard wakes them. TimeLimitedCheck holds the shared loop, rerunning checkCondition after
 * each wakeup until it returns false.
 */
package jp.co.beltelio.xcp.smartcardio.mock;

import jp.co.beltelio.xcp.smartcardio.Card;
import jp.co.beltelio.xcp.smartcardio.CardException;
import jp.co.beltelio.xcp.smartcardio.CardNotPresentException;
import jp.co.beltelio.xcp.smartcardio.CardTerminal;

public class MockCardTerminal extends CardTerminal {
    private final String name;
    private MockCard card = null;

    public MockCardTerminal(String name) {
        this.name = name;
    }

    public Card connect(String protocol) throws CardException {
        if (protocol == null) {
            throw new NullPointerException();
        } else if (!MockCard.isValidProtocol(protocol)) {
            throw new IllegalArgumentException("unknown protoocl: " + protocol);
        }

        synchronized (this) {
            if (!isCardPresent()) {
                throw new CardNotPresentException(
                        "Card not presente on " + getName());
            }

            // Throws CardException when the card's protocol does not match; otherwise the same
            // card object is returned on every connect.
            card.connect(protocol);

            return card;
        }
    }

    public String getName() {
        return name;
    }

    public synchronized boolean isCardPresent() {
        return card != null;
    }

    public synchronized boolean waitForCardAbsent(long timeout)
            throws CardException {
        // Loops while a card is present, returning true once it is absent and false on timeout; a
        // timeout of 0 waits without limit.
        return new TimeLimitedCheck(this, timeout) {
            protected boolean checkCondition() throws CardException {
                return isCardPresent();
            }
        }.check();
    }

    public synchronized boolean waitForCardPresent(long timeout)
            throws CardException {
        return new TimeLimitedCheck(this, timeout) {
            protected boolean checkCondition() throws CardException {
                return !isCardPresent();
            }
        }.check();
    }

    public synchronized void presentCard(MockCard card) {
        this.card = card;
        notifyAll();
    }

    public void removeCard() {
        presentCard(null);
    }

    public abstract static class TimeLimitedCheck {
        private final Object target;
        private final long timeout;
        private final long startTime;

        /**
         * The start time is read here, so the timeout counts from construction rather than from
         * check.
         */
        public TimeLimitedCheck(Object target, long timeout) {
            if(timeout < 0){
                throw new IllegalArgumentException();
            }

            this.target = target;
            this.timeout = timeout;
            this.startTime = System.currentTimeMillis();
        }

        // if result is true, this loop continues.
        protected abstract boolean checkCondition() throws CardException;

        public boolean check() throws CardException {
            // Holding the target's monitor makes the condition read and the wait atomic with
            // presentCard; wait releases the monitor while blocked, and interruption is wrapped in
            // CardException.
            synchronized (target) {
                try{
                    do {
                        if (!checkCondition()) {
                            return true;
                        }
                    } while (waitNotify());

                    return false;
                } catch(InterruptedException e){
                    throw new CardException(e);
                }
            }
        }

        /**
         * With timeout 500 and 200 ms elapsed it waits up to 300 ms; an unlimited check passes 0,
         * which waits until notified. Once elapsed time exceeds the timeout it returns false,
         * ending the loop with a false result and no further condition check.
         */
        private boolean waitNotify() throws InterruptedException {
            long timeleft = timeleft();
            if(timeleft > 0 || isUnlimited()){
                target.wait(timeleft);
            }
            return !isTimeup();
        }

        private boolean isUnlimited() {
            return timeout == 0;
        }

        private long timeleft() {
            return isUnlimited() ? 0 : timeout - elapseTime();
        }

        private boolean isTimeup(){
            return isUnlimited() ? false : timeout < elapseTime();
        }

        private long elapseTime(){
            return System.currentTimeMillis() - startTime;
        }
    }
}
