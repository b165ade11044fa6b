/*
 * Contract for an engine that carries each plugin through its life cycle. A package string is
 * installed to get a descriptor, and that descriptor is then activated, deactivated, updated or
 * uninstalled. Failures are reported as PluginEngineException with a status code.
 */
package jp.co.beltelio.xcp.plugin.repository;

import java.util.List;

public interface PluginEngine {

    public void activatePlugin(PluginDescriptor pluginDescriptor)
            throws PluginEngineException;

    public void deactivatePlugin(PluginDescriptor pluginDescriptor)
            throws PluginEngineException;

    public PluginDescriptor getPlugin(String symbolicId);

    /**
     * The raw List leaves the element type unfixed by this signature.
     */
    public List listPlugins();

    public PluginDescriptor installPlugin(String pluginPackage)
            throws PluginEngineException;

    /**
     * The one-argument overload carries no trust flag; how it maps onto this variant is left to
     * the implementation.
     */
    public PluginDescriptor installPlugin(String pluginPackage, boolean trust)
            throws PluginEngineException;

    public void uninstallPlugin(PluginDescriptor pluginDescriptor)
            throws PluginEngineException;

    public void updatePlugin(PluginDescriptor pluginDescriptor,
            String pluginPackage) throws PluginEngineException;

    public void updatePlugin(PluginDescriptor pluginDescriptor,
            String pluginPackage, boolean trust)
            throws PluginEngineException;

    public void addEventListener(final PluginEngineEventListener listener);
    public void removeEventListener(final PluginEngineEventListener listener);
}
