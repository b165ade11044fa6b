/*
 * Runs the card module admin tool in a child JVM with one scripted session and checks the whole
 * transcript. The session lists an empty repository, installs the test module, and tries a second
 * install of the same jar. It tries a jar without CardModuleInfo and two bad uninstall arguments.
 * It then removes the module by name, installs it again and removes it by index, so the final list
 * is empty. Each prompt starts with "> ", which the expected text relies on.
 */
package jp.co.beltelio.xcp.tools.moduleAdmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jp.co.beltelio.xcp.TestIO;
import jp.co.beltelio.xcp.tools.TestCardModule;

public class ControllerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void installsListsAndUninstallsCardModules() throws Exception {
        File work = folder.getRoot();
        new File(work, "tmp").mkdir();
        File module = TestCardModule.jar(new File(work, "module.jar"));
        // A jar that holds only META-INF/other.properties, so the install must fail for lack of
        // CardModuleInfo.
        File noInfo = TestIO.jar(new File(work, "noinfo.jar"), "META-INF/other.properties", new Properties(), new Class[0]);
        String out = TestIO.run(work, null, "lm\nim " + module + "\nlist modules\ninstall module " + module + "\n"
                + "im " + noInfo + "\num NoSuchModule\num 3\nuninstall module TestCardModule\nim " + module + "\num 0\nlm\nhelp\n",
                new String[] { "-cp", TestIO.mainClasspath(), Controller.class.getName() });
        assertTrue(out, out.startsWith("JSCA CardModule Admin tool.\n> List of CardModules\nno list.\n"));
        assertTrue(out, out.contains("> Installation success! ModuleName:TestCardModule\n> List of CardModules\n 0: TestCardModule\n"));
        // The install module line installs a jar that is already installed; this message is the
        // only reason the test accepts for that failure.
        assertTrue(out, out.contains("ERROR: CardModule failed in installation. " + module + "."));
        assertTrue(out, out.contains("META-INF/CardModuleInfo.properties not found in"));
        assertTrue(out, out.contains("ERROR: This CardModule is not found. ModuleName: NoSuchModule."));
        // um 3 is read as an index, and no module has it.
        assertTrue(out, out.contains("ERROR: This Number does not support. parameter: 3."));
        // Two uninstalls succeed, one by name and one by index 0 after the module is installed
        // again.
        assertEquals(out, 2, TestIO.count(out, "Uninstallation success! ModuleName:TestCardModule"));
        assertTrue(out, out.endsWith("List of CardModules\nno list.\n> list modules (lm)- list all card modules.\n"
                + "install module 'file path' (im 'file path')- install card module.\n"
                + "uninstall module 'module name' (um 'module name')- uninstall card module.\n> Bye.\n"));
    }
}
