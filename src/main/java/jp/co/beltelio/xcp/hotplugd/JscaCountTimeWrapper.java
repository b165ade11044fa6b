/*
 * Times each call into JscaEntrance. Every static wrapper creates a Timer named after the method
 * and starts it, which prints a start line to standard output. It then makes the same call with
 * the same arguments and stops the timer, which prints the elapsed milliseconds, and returns the
 * result unchanged. If the wrapped call throws, stop never runs, so no end line is printed and the
 * exception reaches the caller as is.
 */
package jp.co.beltelio.xcp.hotplugd;

import jp.co.beltelio.xcp.jscapi.CardReaderHandler;
import jp.co.beltelio.xcp.jscapi.JscAPIException;
import jp.co.beltelio.xcp.jscapi.JscaEntrance;

public class JscaCountTimeWrapper {
    public static String getCardID(CardReaderHandler handler) throws JscAPIException {
        // start returns the Timer itself, so a timer can be created and started in one expression.
        Timer timer = new Timer("getCardID").start();
        String ret = JscaEntrance.getCardID(handler);
        timer.stop();
        return ret;
    }

    public static CardReaderHandler connect(String deviceName)
            throws JscAPIException {
        Timer timer = new Timer("connect").start();
        CardReaderHandler ret = JscaEntrance.connect(deviceName);
        timer.stop();
        return ret;
    }

    public static String[] listReaders() throws JscAPIException {
        Timer timer = new Timer("listReaders").start();
        String[] ret = JscaEntrance.listReaders();
        timer.stop();
        return ret;
    }

    public static void disconnect(CardReaderHandler handler, int mode) throws JscAPIException {
        Timer timer = new Timer("disconnect").start();
        JscaEntrance.disconnect(handler, mode);
        timer.stop();
    }

    public static int getStatus(CardReaderHandler handler) throws JscAPIException {
        Timer timer = new Timer("getStatus").start();
        int ret = JscaEntrance.getStatus(handler);
        timer.stop();
        return ret;
    }

    /**
     * Uses wall-clock time from System.currentTimeMillis, so a system clock change between start
     * and stop skews the reported duration.
     */
    private static class Timer{
        private long start = 0;
        private long end = 0;
        private String name;
        public Timer(String name){
            this.name = name;
        }
        
        public Timer start(){
            System.out.println("[JscaEntrance]" + name + ":Start");
            start = System.currentTimeMillis();
            return this;
        }
        
        public void stop(){
            end = System.currentTimeMillis();
            System.out.println("[JscaEntrance]" + name + ":End(" + getTime() + "msec)");
        }
        
        /**
         * Gives end minus start in milliseconds. Before stop runs, end is still 0, so the value is
         * negative.
         */
        public long getTime(){
            return end - start;
        }
        
        public void reset(){
            start = 0;
            end = 0;
        }
    }
}
