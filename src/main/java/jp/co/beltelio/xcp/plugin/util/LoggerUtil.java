/*
 * Static pass-throughs that send severe, warning and info messages to one java.util.logging logger
 * named after this class.
 */
package jp.co.beltelio.xcp.plugin.util;

import java.util.logging.Logger;

public final class LoggerUtil {

    private static Logger logger = Logger.getLogger(LoggerUtil.class.getName());

    public static void severe(String msg) {
        logger.severe(msg);
    }

    public static void warning(String msg) {
        logger.warning(msg);
    }

    public static void info(String msg) {
        logger.info(msg);
    }
}
