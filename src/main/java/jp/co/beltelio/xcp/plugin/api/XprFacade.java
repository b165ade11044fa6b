package jp.co.beltelio.xcp.plugin.api;

import java.util.List;

import jp.co.beltelio.xcp.plugin.internal.repository.PluginEngineImpl;
import jp.co.beltelio.xcp.plugin.repository.PluginDescriptor;
import jp.co.beltelio.xcp.plugin.repository.PluginEngine;
import jp.co.beltelio.xcp.plugin.repository.PluginEngineException;

/**
 * The plugin engine of this VM, for the platform's start and the admin tool.
 */
public class XprFacade {

    private static PluginEngine engine = null;

    private XprFacade() {
    }

    /**
     * Starts the plugin engine: it restores the installed plugins and starts
     * those set to auto-start. Does nothing once the engine runs.
     */
    public static synchronized void launch() throws XprFacadeException {
        if (engine != null) {
            return;
        }
        try {
            engine = new PluginEngineImpl();
        } catch (PluginEngineException e) {
            throw toFacadeException(e);
        }
    }

    public static PluginDescriptor installPlugin(String path) throws XprFacadeException {
        try {
            return engine.installPlugin(path);
        } catch (PluginEngineException e) {
            throw toFacadeException(e);
        }
    }

    /**
     * Uninstalls the plugin of that id; an active plugin is deactivated first.
     */
    public static void uninstallPlugin(String id) throws XprFacadeException {
        PluginDescriptor pd = engine.getPlugin(id);
        if (pd == null) {
            throw new XprFacadeException("plugin not installed: " + id);
        }
        try {
            if (pd.getState() == PluginDescriptor.ACTIVE) {
                engine.deactivatePlugin(pd);
            }
            engine.uninstallPlugin(pd);
        } catch (PluginEngineException e) {
            throw toFacadeException(e);
        }
    }

    public static PluginDescriptor[] listPlugin() {
        List plugins = engine.listPlugins();
        return (PluginDescriptor[]) plugins.toArray(new PluginDescriptor[plugins.size()]);
    }

    private static XprFacadeException toFacadeException(PluginEngineException e) {
        return new XprFacadeException("plugin engine error " + e.getStatusCode(), e);
    }
}
