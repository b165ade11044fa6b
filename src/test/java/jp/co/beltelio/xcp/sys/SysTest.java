/*
 * Tests three system utilities. The first is Logmgr, which filters output by level, output target
 * and prefix. The second is SysLogHandler, set up through a java.util.logging configuration file
 * and run in a child JVM. The third is Rsc, which reads and writes typed entries in the resource
 * file named by the XCP_RSC_FILE environment variable. Each test captures or reads back what the
 * code wrote and compares it exactly.
 */
package jp.co.beltelio.xcp.sys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jp.co.beltelio.xcp.TestIO;
import jp.co.beltelio.xcp.debug.ChangeLogLevelCommand;

public class SysTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void logmgrWritesOnlyWhatIsEnabled() throws Exception {
        // Output lines have the form name:level:tag: message, as the assertions below expect.
        final Logmgr log = new Logmgr("SYSTEST", 1);
        String out = TestIO.captureOut(new TestIO.Task() {
            public void run() {
                // Turns off the system log output, so the captured standard output holds
                // everything that is written.
                log.disable(Out.SYSLOG);
                log.select(new Prefix[0]);
                log.putInfo("tag", "info on");
                log.disable(Level.INFO);
                log.putInfo("tag", "info off");
                // From here only ERROR and DEBUG2 pass, so the warning and the debug1 message are
                // dropped.
                log.select(new Level[] { Level.ERROR, Level.DEBUG2 });
                log.putWarning("tag", "warning off");
                log.putError("tag", "error on");
                log.putDebug(Level.DEBUG1, "tag", "debug1 off");
                log.putDebug(Level.DEBUG2, "tag", "debug2 on");
                // An explicit put of ERROR to STDOUT is still suppressed after this disable; of
                // the four lines that follow, only the last one is written.
                log.disable(Level.ERROR, Out.STDOUT);
                log.put(Level.ERROR, new Out[] { Out.STDOUT }, new Prefix[0], "tag", "error@stdout off");
                // With ERRNO enabled, the prefixed line starts with errno= and a number that can
                // be negative.
                log.enable(Prefix.ERRNO);
                log.put(Level.DEBUG2, new Out[] { Out.STDOUT }, new Prefix[] { Prefix.ERRNO }, "tag", "prefixed");
            }
        });
        String[] lines = out.split("\n");
        assertEquals(out, 4, lines.length);
        assertEquals("SYSTEST:info:tag: info on", lines[0]);
        assertEquals("SYSTEST:error:tag: error on", lines[1]);
        assertEquals("SYSTEST:debug2:tag: debug2 on", lines[2]);
        assertTrue(lines[3], lines[3].matches("errno=-?\\d+ SYSTEST:debug2:tag: prefixed"));
    }

    @Test
    public void sysLogHandlerLogsTheLevelsTheLoggingConfigurationEnables() throws Exception {
        File config = folder.newFile("logging.properties");
        TestIO.write(config, "handlers=jp.co.beltelio.xcp.sys.SysLogHandler\n.level=INFO\n");
        // The child JVM loads the configuration that sets the root level to INFO, and the command
        // then changes it to WARNING.
        String out = TestIO.run(folder.getRoot(), null, null, new String[] {
                "-Djava.util.logging.config.file=" + config.getAbsolutePath(),
                ChangeLogLevelCommand.class.getName(), "cll", ".level", "WARNING" });
        assertTrue(out, out.contains("-- before -- null:INFO\n"));
        assertTrue(out, out.contains("-- after -- null:WARNING\n"));
        String logged = "XCP:warning:XCP: " + ChangeLogLevelCommand.class.getName() + "testLoggerWARNING";
        // Exactly two warning lines and one info line are written, and nothing at FINE shows up,
        // so the handler follows the configured levels.
        assertEquals(out, 2, TestIO.count(out, logged));
        assertEquals(out, 1, TestIO.count(out, "XCP:info:XCP:"));
        assertFalse(out, out.contains("FINE"));
    }

    @Test
    public void rscReadsEachTypeAndWritesValuesBack() throws Exception {
        // Each entry has the form group.index=TYPE:value; BYTES takes hex in either case, and the
        // comment line is skipped.
        TestIO.write(new File(System.getenv("XCP_RSC_FILE")),
                "# board resources\n1.1=BYTE:-5\n1.2=SHORT:300\n1.3=INTEGER:70000\n1.4=LONG:5000000000\n1.5=BYTES:0a0B0c\n");
        assertEquals(-5, new Rsc(1, 1).getByte());
        assertEquals(300, new Rsc(1, 2).getShort());
        Rsc integer = new Rsc(1, 3);
        assertSame(Rsctype.INTEGER, integer.getType());
        // An INTEGER entry is 4 bytes wide, while the size of a BYTES entry is its count of bytes,
        // here 3.
        assertEquals(4, integer.getSize());
        assertEquals(70000, integer.getInt());
        assertEquals(5000000000L, new Rsc(1, 4).getLong());
        Rsc bytes = new Rsc(1, 5);
        assertEquals(3, bytes.getSize());
        assertArrayEquals(new byte[] { 10, 11, 12 }, bytes.getBytes());
        try {
            // Group 2 has no entries, so the constructor throws instead of returning an empty
            // resource.
            new Rsc(2, 1);
            fail();
        } catch (IllegalArgumentException e) {
        }

        // Each write changes only its own entry, so 1.1 still reads -5 after 1.3 and 1.5 are
        // rewritten.
        integer.set(-12345);
        integer.write();
        bytes.set(new byte[] { 1, 2, (byte) 0xff });
        bytes.write();
        assertEquals(-12345, new Rsc(1, 3).getInt());
        assertArrayEquals(new byte[] { 1, 2, -1 }, new Rsc(1, 5).getBytes());
        assertEquals(-5, new Rsc(1, 1).getByte());

        StringBuffer table = new StringBuffer();
        // 400 entries, where entry i holds 7*i; entry 390 therefore holds 2730.
        for (int i = 1; i <= 400; i++) {
            table.append("5." + i + "=INTEGER:" + (7 * i) + "\n");
        }
        TestIO.write(new File(System.getenv("XCP_RSC_FILE")), table.toString());
        assertEquals(2730, new Rsc(5, 390).getInt());
        Rsc first = new Rsc(5, 1);
        first.set(-42);
        first.write();
        String written = TestIO.readAll(new FileInputStream(System.getenv("XCP_RSC_FILE")));
        // Rewriting one entry must keep every other line and their order byte for byte.
        assertEquals(table.toString().replaceFirst("5.1=INTEGER:7\n", "5.1=INTEGER:-42\n"), written);
    }
}
