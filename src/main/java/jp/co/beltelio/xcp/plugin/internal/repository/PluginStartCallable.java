/*
 * Wraps a plugin so its onStart hook runs through the Callable interface, then prints the plugin's
 * descriptor id and returns null.
 */
package jp.co.beltelio.xcp.plugin.internal.repository;

import jp.co.beltelio.xcp.concurrent.Callable;
import jp.co.beltelio.xcp.plugin.repository.Plugin;

public class PluginStartCallable implements Callable {
    private Plugin plugin = null;
    
    PluginStartCallable(Plugin plugin) {
        this.plugin = plugin;
    }

    public Object call() throws Exception{
        plugin.onStart();
        System.out.println("Starting:"+plugin.getDescriptor().getId());
        return null;
    }
}
