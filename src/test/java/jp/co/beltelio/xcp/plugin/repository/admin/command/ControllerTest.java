/*
 * Runs the plugin admin Controller in a separate JVM, once with arguments and once with commands
 * on standard input, and checks its output for installing, starting, listing and uninstalling
 * plugins. Both runs share one storage directory inside the temporary folder, so the second run
 * sees the plugin the first one installed. The first run installs a plugin that is not started.
 * The second run starts that plugin, then installs and starts another. It then removes both and
 * reports commands that fail.
 */
package jp.co.beltelio.xcp.plugin.repository.admin.command;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jp.co.beltelio.xcp.TestIO;
import jp.co.beltelio.xcp.plugin.internal.repository.PluginEngineImplTest;
import jp.co.beltelio.xcp.plugin.repository.mock.MockPlugin;

public class ControllerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String runTool(String input, String[] args) throws Exception {
        String[] command = new String[2 + args.length];
        // Points the plugin storage at a folder inside the temporary folder, so each test starts
        // with an empty store that both runs of the tool share.
        command[0] = "-D" + PluginEngineImplTest.STORAGE_DIR + "=" + new File(folder.getRoot(), "storage");
        command[1] = Controller.class.getName();
        System.arraycopy(args, 0, command, 2, args.length);
        // no simulated USB devices: nothing for the tool's hotplug daemon to report
        return TestIO.run(folder.getRoot(), Collections.singletonMap("XCP_USB_DEVICES", ""), input, command);
    }

    @Test
    public void installsListsAndUninstallsPlugins() throws Exception {
        // Both plugin jars use MockPlugin as their main class; only the second adds
        // Need-Restart=false.
        String main = "Plugin-Main-Class=" + MockPlugin.class.getName() + "\n";
        File pending = PluginEngineImplTest.pluginJar(folder.getRoot(), "pending", "pending", main);
        File active = PluginEngineImplTest.pluginJar(folder.getRoot(), "active", "active", main + "Need-Restart=false\n");

        // Installs from the command line; the pending plugin, lacking Need-Restart=false, is
        // installed but not started in this run.
        String out = runTool(null, new String[] { "im", pending.getPath() });
        assertTrue(out, out.contains("Installation success! ModuleName:pending"));
        assertFalse(out, out.contains("Starting:pending"));

        // Uninstalls by name first; after that, index 0 is pending, so "um 0" removes it and the
        // second lm prints the empty list.
        out = runTool("im " + active + "\nlm\num active\num 0\nlm\num nosuch\nim missing.jar\nhelp\n", new String[0]);
        // the tool's own engine starts the pending plugin, then the new one at once
        assertTrue(out, out.indexOf("Starting:pending") < out.indexOf("Starting:active"));
        assertTrue(out, out.contains("List of CardModules\n 0: pending\n 1: active\n"));
        assertTrue(out, out.contains("Uninstallation success! ModuleName:active"));
        assertTrue(out, out.contains("Uninstallation success! ModuleName:pending"));
        assertTrue(out, out.contains("List of CardModules\nno list.\n"));
        assertTrue(out, out.contains("Error: command fail: [um, nosuch]"));
        assertTrue(out, out.contains("Error: command fail: [im, missing.jar]"));
        assertTrue(out, out.contains("> list modules (lm)- list all card modules."));
        // The session ends when the input runs out, and the tool prints Bye as its last line.
        assertTrue(out, out.endsWith("> Bye.\n"));
    }
}
