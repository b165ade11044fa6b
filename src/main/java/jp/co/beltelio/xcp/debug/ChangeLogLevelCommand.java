/*
 * Changes a java.util.logging logger's level at run time by editing a working copy of the logging
 * configuration and reloading the whole configuration from it. On class load the file named by the
 * java.util.logging.config.file property is read and rewritten to a working path, so that copy
 * exists before the first execute. Each execute puts the new value into that copy, writes it back
 * sorted, and hands the file to LogManager.
 */
package jp.co.beltelio.xcp.debug;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public class ChangeLogLevelCommand implements VMCommand {

    private static final String NAME = "changeLogLevel";
    private static final String PROPKEY = "java.util.logging.config.file";
    private static final String WIN_PATH = "./logging.properties";
    private static final String VX_PATH = "/ide0h/java/logging.properties";

    private static String filePath;
    static {
        try {
            Properties p = loadProperties(System.getProperty(PROPKEY));
            // The working copy goes to an absolute path when os.name starts with WindRiver, and
            // otherwise to the current directory.
            if (System.getProperty("os.name").startsWith("WindRiver")) {
                filePath = VX_PATH;
            } else {
                filePath = WIN_PATH;
            }

            storeProperties(filePath, p);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static final String TOP_LEVEL = ".level";
    private static final String HANDLER_LEVEL = "Handler.level";

    private static Properties loadProperties(String name) throws IOException {
        InputStream in = null;
        try {
            in = new FileInputStream(name);
            Properties p = new Properties();
            p.load(in);
            return p;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) { }
            }
        }
    }

    /**
     * Writes each entry as a plain key=value line in the order from sortProperties, replacing the
     * whole file.
     */
    private static void storeProperties(String name, Properties p) throws IOException {
        FileWriter out = null;
        try {
            out = new FileWriter(name);
            List l = sortProperties(p);
            for (Iterator itr = l.iterator(); itr.hasNext();) {
                Map.Entry entry = (Map.Entry)itr.next();
                out.write(entry.getKey() + "=" + entry.getValue());
                out.write("\n");
            }
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) { }
            }
        }
    }
    private static List sortProperties(Properties p) {
        List l = new ArrayList(p.entrySet());
        // Order: the .level key first, then keys ending in Handler.level, then the rest, with
        // shorter keys first within each group. Example: a.b.level,
        // java.util.logging.ConsoleHandler.level and .level are written as .level, the
        // ConsoleHandler key, then a.b.level. Equal-length keys keep their entry-set order, since
        // Collections.sort is stable.
        Collections.sort(l, new Comparator() {
            public int compare(Object arg0, Object arg1) {
                Map.Entry entry1 = (Map.Entry)arg0;
                Map.Entry entry2 = (Map.Entry)arg1;
                String key1 = (String)entry1.getKey();
                String key2 = (String)entry2.getKey();

                if (key1.equals(TOP_LEVEL)) {
                    return -1;
                } else if (key2.equals(TOP_LEVEL)) {
                    return 1;
                }

                if (key1.endsWith(HANDLER_LEVEL) && key2.endsWith(HANDLER_LEVEL)) {
                    return new Integer(key1.length()).compareTo(new Integer(key2.length()));
                } else if (key1.endsWith(HANDLER_LEVEL)) {
                    return -1;
                } else if (key2.endsWith(HANDLER_LEVEL)) {
                    return 1;
                } else {
                    return new Integer(key1.length()).compareTo(new Integer(key2.length()));
                }
            }
        });
        return l;
    }

    /**
     * Reads the working copy, sets the key (replacing any existing value) and writes it back; on a
     * read or write failure it prints the error and returns false, so execute skips the reload.
     */
    private boolean writeToProperties(String logger, String level) {
        try {
            Properties p = loadProperties(filePath);
            p.put(logger, level);
            storeProperties(filePath, p);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * args[1] becomes the property key and args[2] its value; readConfiguration then resets
     * LogManager and reapplies every setting in the file, not only the changed one.
     */
    public void execute(String[] args) {
        if (!writeToProperties(args[1], args[2])) {
            return;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(filePath);
            LogManager.getLogManager().readConfiguration(in);
            System.out.println("change log level to " + args[2] + "[" + args[1] + "] from " + filePath);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean matches(String[] args) {
        // Accepts changeLogLevel or cll in any letter case, only with exactly two more arguments,
        // which keeps execute's args[1] and args[2] in range.
        return args.length == 3
            && (args[0].equalsIgnoreCase(NAME) || args[0].equalsIgnoreCase("cll"));
    }

    public String usage() {
        return NAME +" <loggername> <level>: change level of logger";
    }

    /**
     * Manual check: prints this class's logger level and its parent's, logs at every level, runs
     * the command with the program arguments, then repeats both so the change shows in which
     * messages appear.
     */
    public static void main(String[] args) throws Exception {
        System.out.println(ChangeLogLevelCommand.class.getName());
        Logger logger = Logger.getLogger(ChangeLogLevelCommand.class.getName());
        System.out.println("LoggerName = " + logger.getName());

        VMCommand cmd = new ChangeLogLevelCommand();
        System.out.println("-- before -- " + logger.getLevel() + ":" + logger.getParent().getLevel());
        testLogger(logger);
        cmd.execute(args);
        System.out.println("-- after -- " + logger.getLevel() + ":" + logger.getParent().getLevel());
        testLogger(logger);
    }

    /**
     * Logs one message per standard level, each carrying its level name, so the printed ones
     * reveal the effective threshold.
     */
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
