/*
 * Prints the level of the logger named after ChangeLogLevelCommand and of its parent, then logs
 * one message at each standard level, so the effect of a cll command can be checked from the
 * output.
 */
package jp.co.beltelio.xcp.debug;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CllTest implements VMCommand {

    public void execute(String[] args) {
        Logger logger = Logger.getLogger(ChangeLogLevelCommand.class.getName());
        System.out.println("LoggerName = " + logger.getName());
        System.out.println(logger.getLevel() + ":" + logger.getParent().getLevel());
        testLogger(logger);
    }

    public boolean matches(String[] args) {
        // Only the exact lowercase word clltest with no further arguments matches.
        return args.length == 1 && args[0].equals("clltest");
    }

    public String usage() {
        return "clltest: change log level command test";
    }

    public static void testLogger(Logger logger) {
        logger.severe(Level.SEVERE.toString());
        logger.warning(Level.WARNING.toString());
        logger.info(Level.INFO.toString());
        logger.config(Level.CONFIG.toString());
        logger.fine(Level.FINE.toString());
        logger.finer(Level.FINER.toString());
        logger.finest(Level.FINEST.toString());
    }
}
