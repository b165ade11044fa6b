/*
 * Tests PluginEngineImpl. Each test points the storage-directory system property at a temporary
 * folder and builds plugin jars whose META-INF/plugin.properties hold the given keys. The tests
 * check install order and the status code of each refusal, updating a plugin with a configuration
 * provider, permission-checked registration of a trusted plugin, and plugin states kept across
 * separate EngineProbe processes.
 */
package jp.co.beltelio.xcp.plugin.internal.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.security.Permission;
import java.security.Provider;
import java.util.Properties;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jp.co.beltelio.xcp.TestIO;
import jp.co.beltelio.xcp.plugin.repository.PluginDescriptor;
import jp.co.beltelio.xcp.plugin.repository.PluginEngineException;
import jp.co.beltelio.xcp.plugin.repository.PluginEnginePermission;
import jp.co.beltelio.xcp.plugin.repository.Version;
import jp.co.beltelio.xcp.plugin.repository.mock.MockPlugin;

public class PluginEngineImplTest {

    /**
     * Public so MainTest can point Main at the same storage folder.
     */
    public static final String STORAGE_DIR = "jp.co.beltelio.jcp.pluginengine.storagedir";
    private static final String MAX_PLUGIN = "jp.co.beltelio.jcp.pluginengine.maxplugin";

    /**
     * Registers "Configuration.Test" and is named in a test plugin's Provider.0 key; the other
     * provider below registers a different configuration, which causes the -104 refusal.
     */
    public static class ConfigProvider extends Provider {
        public ConfigProvider() {
            super("TestConfig", 1.0, "configuration of a test plugin");
            put("Configuration.Test", "test");
        }
    }

    public static class OtherConfigProvider extends Provider {
        public OtherConfigProvider() {
            super("OtherConfig", 1.0, "configuration of another test plugin");
            put("Configuration.Other", "other");
        }
    }

    /** A plugin jar in the folder, named after the id, with these more properties. */
    public static File pluginJar(File folder, String name, String id, String properties) throws IOException {
        // The text is parsed in properties format, so "a=1\nb=2" gives two keys. Plugin-Id is set
        // afterwards and overrides any id in the text.
        Properties p = new Properties();
        p.load(new ByteArrayInputStream(properties.getBytes()));
        p.setProperty("Plugin-Id", id);
        // The jar is named after name, not id, so two files can carry the same id, as "a" and
        // "a-again" do.
        return TestIO.jar(new File(folder, name + ".jar"), "META-INF/plugin.properties", p, new Class[0]);
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private PluginEngineImpl newEngine() throws Exception {
        // The property is set before the engine is built, so the engine uses the temporary folder.
        System.setProperty(STORAGE_DIR, new File(folder.getRoot(), "storage").getPath());
        return new PluginEngineImpl();
    }

    private String jar(String id, String properties) throws IOException {
        return pluginJar(folder.getRoot(), id, id, properties).getPath();
    }

    private static void assertRefused(int status, PluginEngineImpl engine, String path) {
        try {
            engine.installPlugin(path);
            fail(path);
        } catch (PluginEngineException e) {
            assertEquals(status, e.getStatusCode());
        }
    }

    @After
    public void clearSettings() {
        System.clearProperty(STORAGE_DIR);
        System.clearProperty(MAX_PLUGIN);
    }

    @Test
    public void installsPendingPluginsInOrderAndRefusesWhatBreaksItsRules() throws Exception {
        // A limit of 2 means that once a and b are installed, c is refused with -109.
        System.setProperty(MAX_PLUGIN, "2");
        PluginEngineImpl engine = newEngine();
        PluginDescriptor a = engine.installPlugin(jar("a", "Plugin-Version=1.2.3"));
        assertEquals(PluginDescriptor.PENDING, a.getState());
        assertEquals(new Version("1.2.3"), a.getVersion());
        // A second jar with id "a" gives -101, Platform-Version 1.1 gives -106, the system class
        // loader -108 and an unknown loader -103.
        assertRefused(-101, engine, pluginJar(folder.getRoot(), "a-again", "a", "").getPath());
        assertRefused(-106, engine, jar("future", "Platform-Version=1.1"));
        assertRefused(-108, engine, jar("system", "XCP-Ex-ClassLoader=system"));
        assertRefused(-103, engine, jar("loader", "XCP-Ex-ClassLoader=other"));
        engine.installPlugin(jar("b", ""));
        assertRefused(-109, engine, jar("c", ""));
        // The list keeps install order, and uninstalling a leaves only b.
        assertEquals("a", ((PluginDescriptor) engine.listPlugins().get(0)).getId());
        assertEquals("b", ((PluginDescriptor) engine.listPlugins().get(1)).getId());

        engine.uninstallPlugin(a);
        assertEquals(1, engine.listPlugins().size());
        assertEquals(null, engine.getPlugin("a"));
    }

    @Test
    public void updatesAPluginThatHasAConfigurationProvider() throws Exception {
        PluginEngineImpl engine = newEngine();
        String config = "Provider.0=" + ConfigProvider.class.getName() + "\n";
        PluginDescriptor pd = engine.installPlugin(jar("config", config + "Plugin-Version=1.0"));
        // While the plugin named config is installed, a plugin bringing a different configuration
        // provider is refused with -104.
        assertRefused(-104, engine, jar("other", "Provider.0=" + OtherConfigProvider.class.getName()));

        // The update keeps the descriptor, takes the new version and leaves the state PENDING.
        engine.updatePlugin(pd, pluginJar(folder.getRoot(), "config-1.1", "config", config + "Plugin-Version=1.1").getPath());
        assertEquals(new Version("1.1"), pd.getVersion());
        assertEquals(PluginDescriptor.PENDING, pd.getState());
        try {
            // A jar whose id differs from the descriptor's ("renamed") is refused with -100.
            engine.updatePlugin(pd, jar("renamed", config));
            fail();
        } catch (PluginEngineException e) {
            assertEquals(-100, e.getStatusCode());
        }
    }

    @Test
    public void registersATrustedPluginOnlyWithThePermissionToAdministerPlugins() throws Exception {
        PluginEngineImpl engine = newEngine();
        Properties info = new Properties();
        info.setProperty("Plugin-Id", "trusted");
        // The descriptor is built by hand with number 1, so registerPlugin can be called without
        // an install.
        PluginDescriptor pd = new PluginDescriptorImpl(1, engine, new PluginInfo(info));
        File archive = pluginJar(folder.getRoot(), "trusted", "trusted", "");
        SecurityManager original = System.getSecurityManager();
        // This security manager refuses only PluginEnginePermission checks. Registering with true
        // then throws and leaves nothing registered, while false succeeds, so only that path asks
        // for the permission. The original manager is put back in the finally block.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission permission) {
                if (permission instanceof PluginEnginePermission) {
                    throw new SecurityException(permission.getName());
                }
            }
        });
        try {
            try {
                engine.registerPlugin(pd, archive, true);
                fail();
            } catch (SecurityException e) {
                assertEquals(null, engine.getPlugin("trusted"));
            }
            engine.registerPlugin(pd, archive, false);
            assertEquals(pd, engine.getPlugin("trusted"));
        } finally {
            System.setSecurityManager(original);
        }
    }

    @Test
    public void aNewEngineStartsPendingPluginsAndKeepsDeactivatedOnesResolved() throws Exception {
        File storage = new File(folder.getRoot(), "storage");
        // Each run starts EngineProbe in a new process over the same storage folder, so states
        // must survive between runs.
        String[] probe = { "-D" + STORAGE_DIR + "=" + storage, EngineProbe.class.getName() };
        String plugin = jar("p", "Plugin-Main-Class=" + MockPlugin.class.getName());

        // The first process installs p, which stays PENDING.
        String out = TestIO.run(folder.getRoot(), null, null, concat(probe, new String[] { "install", plugin }));
        assertTrue(out, out.contains("state p=" + PluginDescriptor.PENDING));
        // The second process starts the pending plugin (ACTIVE) and then deactivates it, leaving
        // DISABLE_PENDING.
        out = TestIO.run(folder.getRoot(), null, null, concat(probe, new String[] { "deactivate", "p" }));
        assertTrue(out, out.contains("Starting:p"));
        assertTrue(out, out.contains("started p=" + PluginDescriptor.ACTIVE));
        assertTrue(out, out.contains("state p=" + PluginDescriptor.DISABLE_PENDING));
        // The third process finds p RESOLVED and does not start it.
        out = TestIO.run(folder.getRoot(), null, null, probe);
        assertTrue(out, out.contains("state p=" + PluginDescriptor.RESOLVED));
        assertTrue(out, !out.contains("Starting:p"));
    }

    private static String[] concat(String[] a, String[] b) {
        String[] all = new String[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}
