/*
 * Turns a plugin descriptor held in a Properties object into read-only plugin metadata. The
 * constructor rejects a null argument, then calls loadInformation once to fill every field.
 * Plugin-Id is required, and the other keys fall back to defaults. The class-loader type must be
 * one of two fixed values. Provider values are gathered from every key that starts with a common
 * prefix, and the Need-Restart flag is read only for the plugin class-loader type.
 */
package jp.co.beltelio.xcp.plugin.internal.repository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Properties;

import jp.co.beltelio.xcp.plugin.repository.PluginEngineException;
import jp.co.beltelio.xcp.plugin.repository.Version;

public final class PluginInfo {

    private static final String PLUGIN_ID = "Plugin-Id";

    private static final String PLUGIN_NAME = "Plugin-Name";

    private static final String PLUGIN_MAIN = "Plugin-Main-Class";

    private static final String PLUGIN_VERSION = "Plugin-Version";

    private static final String NEED_RESTART = "Need-Restart";

    private static final String PLATFORM_VERSION = "Platform-Version";

    private static final String PROVIDER_PREFIX = "Provider.";

    private static final String XCP_EX_CLASSLOADER = "XCP-Ex-ClassLoader";

    /**
     * Together with CLASSLOADER_SYSTEM, this is one of the only two values checkClassLoaderType
     * accepts for the XCP-Ex-ClassLoader key.
     */
    static final String CLASSLOADER_PLUGIN = "plugin";

    static final String CLASSLOADER_SYSTEM = "system";

    private String id;

    private String name;

    private Version version;

    private String mainClassName;

    private boolean isNeedRestart;

    private Version platformVersion;

    /**
     * Holds the value of every Provider.-prefixed key in Properties iteration order, which is hash
     * order and not file order.
     */
    private List providers = new ArrayList();

    private String classLoaderType;

    public PluginInfo(Properties properties) throws PluginEngineException {
        // The check runs before any property is read, and it throws a plain NullPointerException
        // rather than PluginEngineException.
        if (null == properties) {
            throw new NullPointerException("Properties is null.");
        }

        loadInformation(properties);
    }

    private static void checkClassLoaderType(String type)
            throws PluginEngineException {
        // The match is exact and case-sensitive, so "System" or " plugin" raises
        // INVALID_PLUGIN_PROPERTY.
        if (!CLASSLOADER_PLUGIN.equals(type)
                && !CLASSLOADER_SYSTEM.equals(type)) {
            throw new PluginEngineException(PluginEngineException.INVALID_PLUGIN_PROPERTY);
        }
    }

    private void loadInformation(Properties properties)
            throws PluginEngineException {
        this.id = properties.getProperty(PLUGIN_ID);
        // Plugin-Id is the only mandatory key; when it is missing, loading stops before any other
        // field is set.
        if (null == id) {
            throw new PluginEngineException(PluginEngineException.INVALID_PLUGIN_PROPERTY);
        }
        // Falls back to the id, so a descriptor with only Plugin-Id=42 gets the name "42".
        this.name = properties.getProperty(PLUGIN_NAME, id);
        this.version =
                new Version(properties.getProperty(PLUGIN_VERSION, "0.0.0"));
        // Defaults to "plugin", so a descriptor without this key passes the check that follows.
        this.classLoaderType =
                properties.getProperty(XCP_EX_CLASSLOADER, CLASSLOADER_PLUGIN);
        checkClassLoaderType(classLoaderType);
        this.platformVersion =
                new Version(properties.getProperty(PLATFORM_VERSION, "1.0.0"));
        
        // This value is not checked here and stays null when the key is absent.
        this.mainClassName = properties.getProperty(PLUGIN_MAIN);
        
        Iterator iterator = properties.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry entry = (Entry) iterator.next();
            // Keys are cast to String, and the prefix test is case-sensitive; for example,
            // Provider.a=x adds x, while provider.a=x is skipped.
            if (((String) entry.getKey()).startsWith(PROVIDER_PREFIX)) {
                this.providers.add(entry.getValue());
                System.out.println("[PluginInfo]" + name + entry.getValue());
            }
        }

        // Need-Restart defaults to "true" and is read only for the plugin loader; the system
        // loader always forces a restart.
        if (CLASSLOADER_PLUGIN.equals(classLoaderType)) {
            this.isNeedRestart =
                    jp.co.beltelio.xcp.plugin.java.lang.Boolean.parseBoolean(properties.getProperty(NEED_RESTART,
                            "true"));
        } else {
            System.out.println("[PluginInfo]ignore providers");
            this.isNeedRestart = true;
        }
    }

    public String getId() {
        return id;
    }

    public boolean isNeedRestart() {
        return isNeedRestart;
    }

    public String getMainClassName() {
        return mainClassName;
    }

    public String getName() {
        return name;
    }

    public Version getPlatformVersion() {
        return platformVersion;
    }

    /**
     * Returns a read-only view that is backed by the internal list, not a copy.
     */
    public List getProviders() {
        return Collections.unmodifiableList(providers);
    }

    public Version getVersion() {
        return version;
    }

    public String getClassLoaderType() {
        return this.classLoaderType;
    }

}
