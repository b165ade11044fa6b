/*
 * Tests the main package. MonoThreadExecutor runs, on its own thread, Callables that four threads
 * submit at once; each returned Future becomes done with its result, and the runner thread is
 * expected to end once a task throws ThreadDeath. Main is started as a separate process over a
 * storage folder holding an installed mock plugin; it must start the plugin and the hotplug daemon
 * and stay alive.
 */
package jp.co.beltelio.xcp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jp.co.beltelio.xcp.TestIO;
import jp.co.beltelio.xcp.concurrent.Callable;
import jp.co.beltelio.xcp.concurrent.Future;
import jp.co.beltelio.xcp.plugin.internal.repository.PluginEngineImpl;
import jp.co.beltelio.xcp.plugin.internal.repository.PluginEngineImplTest;
import jp.co.beltelio.xcp.plugin.repository.mock.MockPlugin;

public class MainTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void clearSettings() {
        // System properties are JVM-wide, so the storage setting is cleared after each test.
        System.clearProperty(PluginEngineImplTest.STORAGE_DIR);
    }

    /**
     * Returns its own number, so each future's result can be checked against the index it was
     * submitted under.
     */
    private static class Result implements Callable {
        private final int value;

        Result(int value) {
            this.value = value;
        }

        public Object call() {
            return new Integer(value);
        }
    }

    @Test
    public void runsWhatOtherThreadsSubmitAndTellsWhenItIsDone() throws Exception {
        final MonoThreadExecutor executor = new MonoThreadExecutor();
        final Thread runner = new Thread(executor);
        // Four submitter threads with 2000 tasks each put 8000 tasks through the single runner.
        final Future[][] futures = new Future[4][2000];
        TestIO.captureOut(new TestIO.Task() {
            public void run() throws Exception {
                runner.start();
                Thread[] submitters = new Thread[futures.length];
                for (int t = 0; t < submitters.length; t++) {
                    final Future[] own = futures[t];
                    submitters[t] = new Thread() {
                        public void run() {
                            for (int i = 0; i < own.length; i++) {
                                own[i] = executor.submit(new Result(i));
                            }
                        }
                    };
                    submitters[t].start();
                }
                for (int t = 0; t < submitters.length; t++) {
                    submitters[t].join();
                }
                // One 10-second deadline is shared by all futures and each is polled every
                // millisecond, so a stalled executor fails an assertion instead of hanging the
                // test.
                long end = System.currentTimeMillis() + 10000;
                for (int t = 0; t < futures.length; t++) {
                    for (int i = 0; i < futures[t].length; i++) {
                        while (!futures[t][i].isDone() && System.currentTimeMillis() < end) {
                            Thread.sleep(1);
                        }
                        assertTrue(t + ":" + i, futures[t][i].isDone());
                        assertEquals(new Integer(i), futures[t][i].get());
                    }
                }
                // A task throwing ThreadDeath is expected to end the runner; join waits up to 10
                // seconds before aliveness is checked.
                executor.submit(new Callable() {
                    public Object call() {
                        throw new ThreadDeath();
                    }
                });
                runner.join(10000);
            }
        });
        assertTrue(!runner.isAlive());
    }

    @Test
    public void startsTheInstalledPluginAndTheHotplugDaemonAndKeepsRunning() throws Exception {
        File storage = new File(folder.getRoot(), "storage");
        // Installing in this JVM writes the plugin into the same storage folder that the child
        // process gets through -D.
        System.setProperty(PluginEngineImplTest.STORAGE_DIR, storage.getPath());
        new PluginEngineImpl().installPlugin(PluginEngineImplTest.pluginJar(folder.getRoot(), "demo", "demo",
                "Plugin-Main-Class=" + MockPlugin.class.getName()).getPath());

        Process main = TestIO.builder(folder.getRoot(), null, new String[] {
                "-D" + PluginEngineImplTest.STORAGE_DIR + "=" + storage, Main.class.getName() }).start();
        try {
            String out = TestIO.awaitOutput(main, new String[] {
                    "Starting:demo", "---Start HotPlug---", "--- waiting for event ---" });
            // The plugin's own message must come right after the line announcing its start.
            assertTrue(out, out.contains("Starting:demo\nMono -- executed self"));
            assertTrue(out, out.contains("---Start HotPlug---"));
            assertTrue(out, out.contains("--- waiting for event ---"));
            // After a short pause the process must still be running, not exiting once startup is
            // done.
            Thread.sleep(200);
            assertTrue(main.isAlive());
        } finally {
            // The child is destroyed and awaited even on failure, so it never outlives the test.
            main.destroy();
            main.waitFor();
        }
    }
}
