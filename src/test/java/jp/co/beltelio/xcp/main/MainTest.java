package jp.co.beltelio.xcp.main;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jp.co.beltelio.xcp.TestIO;
import jp.co.beltelio.xcp.plugin.internal.repository.PluginEngineImpl;
import jp.co.beltelio.xcp.plugin.internal.repository.PluginEngineImplTest;
import jp.co.beltelio.xcp.plugin.repository.mock.MockPlugin;

public class MainTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void clearSettings() {
        System.clearProperty(PluginEngineImplTest.STORAGE_DIR);
    }

    @Test
    public void startsTheInstalledPluginAndTheHotplugDaemonAndKeepsRunning() throws Exception {
        File storage = new File(folder.getRoot(), "storage");
        System.setProperty(PluginEngineImplTest.STORAGE_DIR, storage.getPath());
        new PluginEngineImpl().installPlugin(PluginEngineImplTest.pluginJar(folder.getRoot(), "demo", "demo",
                "Plugin-Main-Class=" + MockPlugin.class.getName()).getPath());

        Process main = TestIO.builder(folder.getRoot(), null, new String[] {
                "-D" + PluginEngineImplTest.STORAGE_DIR + "=" + storage, Main.class.getName() }).start();
        try {
            String out = TestIO.awaitOutput(main, new String[] {
                    "Starting:demo", "---Start HotPlug---", "--- waiting for event ---" });
            assertTrue(out, out.contains("Starting:demo\nMono -- executed self"));
            assertTrue(out, out.contains("---Start HotPlug---"));
            assertTrue(out, out.contains("--- waiting for event ---"));
            Thread.sleep(200);
            assertTrue(main.isAlive());
        } finally {
            main.destroy();
            main.waitFor();
        }
    }
}
