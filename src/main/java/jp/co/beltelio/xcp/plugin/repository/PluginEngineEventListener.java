/*
 * Callback that receives each PluginEngineEvent, such as an error or start notification.
 */
package jp.co.beltelio.xcp.plugin.repository;

public interface PluginEngineEventListener {

    public void fireEvent(PluginEngineEvent event);
}
