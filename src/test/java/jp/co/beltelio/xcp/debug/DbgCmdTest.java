/*
 * Tests the debug command dispatcher DbgCmd.execute by running each command inside the test JVM
 * and returning what it prints on System.out. Before the class, java.util.logging is pointed at
 * the logging.properties on the test classpath. After the class, that property is cleared and the
 * LogManager configuration is reread, so later tests get the default logging again. The tests also
 * use files in the working directory: heap dumps, which they delete, the logging.properties that
 * the log-level command writes, and freemem.csv, which grows on each run.
 */
package jp.co.beltelio.xcp.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.security.Security;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.LogManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jp.co.beltelio.xcp.TestIO;

/**
 * The debug commands, run in the working directory of the tests with the
 * logging configuration that ships with the program.
 */
public class DbgCmdTest {

    /**
     * The system property that LogManager reads to find its configuration file whenever
     * readConfiguration() is called.
     */
    private static final String CONFIG = "java.util.logging.config.file";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void useTheProgramsLoggingConfiguration() throws Exception {
        // The resource URL goes through toURI before it becomes a file path, so escaped characters
        // in the path resolve; new File(URI) throws unless the resource is a plain file on disk.
        System.setProperty(CONFIG, new File(DbgCmdTest.class.getResource("/logging.properties").toURI()).getPath());
    }

    @AfterClass
    public static void restoreLogging() throws Exception {
        // The property is cleared before the configuration is reread; in the other order, the test
        // file would just be loaded again.
        System.clearProperty(CONFIG);
        LogManager.getLogManager().readConfiguration();
    }

    /**
     * Returns only what the command prints on System.out; its log records go to System.err and are
     * not part of the result.
     */
    private static String execute(final String[] args) throws Exception {
        return TestIO.captureOut(new TestIO.Task() {
            public void run() {
                DbgCmd.execute(args);
            }
        });
    }

    @Test
    public void dumpsTheHeapAndTheThreads() throws Exception {
        // A snapshot of the directory before the dump, so only a .hprof file that this command
        // created is counted, not leftovers from earlier runs.
        Set before = new HashSet(Arrays.asList(new File(".").list()));
        String out = execute(new String[] { "dh" });
        assertTrue(out, out.startsWith("free memory = "));
        String[] files = new File(".").list();
        int dumps = 0;
        for (int i = 0; i < files.length; i++) {
            if (!before.contains(files[i]) && files[i].endsWith(".hprof")) {
                assertTrue(new File(files[i]).length() > 0);
                new File(files[i]).delete();
                dumps++;
            }
        }
        // Exactly one new dump must appear; each dump found is deleted, so a repeated run starts
        // from the same directory.
        assertEquals(1, dumps);

        out = execute(new String[] { "dumpthreads" });
        assertTrue(out, out.contains("\"main\" RUNNABLE"));
        // The thread dump must hold this test method's own stack frame, which shows that it dumps
        // the calling thread as it runs.
        assertTrue(out, out.contains(DbgCmdTest.class.getName() + ".dumpsTheHeapAndTheThreads(DbgCmdTest.java:"));
    }

    @Test
    public void changesLogLevelsThatTheLoggersThenApply() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream logged = new ByteArrayOutputStream();
        // Log records reach System.err, so a buffer takes its place while the commands run.
        System.setErr(new PrintStream(logged, true));
        String out;
        try {
            execute(new String[] { "cll", ".level", "WARNING" });
            execute(new String[] { "clltest" });
            out = execute(new String[] { "changeLogLevel", ChangeLogLevelCommand.class.getName() + ".level", "FINE" });
            execute(new String[] { "clltest" });
        } finally {
            System.setErr(err);
            // Rereading the configuration undoes the level changes, even when a command fails, so
            // other tests log as before.
            LogManager.getLogManager().readConfiguration();
        }
        String log = logged.toString();
        assertTrue(out, out.startsWith("change log level to FINE[" + ChangeLogLevelCommand.class.getName() + ".level]"));
        // The counts come from the two clltest runs. Under root level WARNING, only the WARNING
        // line passes. After the command's own logger is set to FINE, the WARNING, INFO and FINE
        // lines pass but FINER does not. That gives 2, 1, 1 and 0.
        assertEquals(log, 2, TestIO.count(log, "WARNING: WARNING"));
        assertEquals(log, 1, TestIO.count(log, "INFO: INFO"));
        assertEquals(log, 1, TestIO.count(log, "FINE: FINE"));
        assertFalse(log, log.contains("FINER: FINER"));
        // The command saves the levels to logging.properties in the working directory: root level
        // first, then ConsoleHandler at ALL, plus the changed logger's line.
        String written = TestIO.readAll(new FileInputStream("logging.properties"));
        assertTrue(written, written.startsWith(".level=WARNING\njava.util.logging.ConsoleHandler.level=ALL\n"));
        assertTrue(written, written.contains(ChangeLogLevelCommand.class.getName() + ".level=FINE\n"));
    }

    @Test
    public void repeatsCommandsAndAppendsTheFreeMemory() throws Exception {
        File csv = new File("freemem.csv");
        // Counts the lines already in the file, so the check still holds when earlier runs left
        // freemem.csv behind; a missing file counts as zero.
        int lines = csv.exists() ? TestIO.count(TestIO.readAll(new FileInputStream(csv)), "\n") : 0;
        String out = execute(new String[] { "rpt", "2", "0", "dfm" });
        // Each repetition of dfm is numbered, starting from [0], so two runs print [0] and [1].
        assertTrue(out, out.startsWith("[0]dump free memory to ./freemem.csv["));
        assertTrue(out, out.contains("\n[1]dump free memory to ./freemem.csv["));
        String[] written = TestIO.readAll(new FileInputStream(csv)).split("\n");
        assertEquals(lines + 2, written.length);
        // Each appended line is a timestamp of the form year/month/day@hours:minutes:seconds, then
        // a comma and a number.
        assertTrue(written[lines], written[lines].matches("\\d{4}/\\d{2}/\\d{2}@\\d{2}:\\d{2}:\\d{2},\\d+"));
        // gc prints nothing at all.
        assertEquals("", execute(new String[] { "gc" }));
    }

    @Test
    public void listsProvidersAndPolicyOrTellsTheUsage() throws Exception {
        String out = execute(new String[] { "lsp" });
        // The header count must equal the number of providers installed at that moment, and entry
        // [0] names the first provider with its version.
        assertTrue(out, out.startsWith("List Providers(len = " + Security.getProviders().length + ")"));
        assertTrue(out, out.contains("[0]" + Security.getProviders()[0].getName() + "(ver."));
        out = execute(new String[] { "dp", folder.getRoot().getPath() });
        assertTrue(out, out.contains("(\"java.util.PropertyPermission\" \"java.version\" \"read\")"));
        // Without its directory argument, dp prints the usage of all commands, from dumpheap to
        // dumppolicy, followed by an empty line.
        out = execute(new String[] { "dp" });
        assertTrue(out, out.startsWith("dumpheap: dump heap to current directory\n"));
        assertTrue(out, out.endsWith("dumppolicy: dump policy\n\n"));
    }
}
