package jp.co.beltelio.xcp.plugin.internal.repository;

import jp.co.beltelio.xcp.concurrent.Callable;
import jp.co.beltelio.xcp.concurrent.ExecutorService;
import jp.co.beltelio.xcp.main.Main;
import jp.co.beltelio.xcp.plugin.repository.Plugin;
import jp.co.beltelio.xcp.plugin.repository.PluginDescriptor;
import jp.co.beltelio.xcp.plugin.repository.PluginEngineException;

/**
 * Starts the application of a plugin: its main class, on the program's main thread.
 */
public class PluginAppLifecycleHandler {

    public void startPluginApp(PluginDescriptor pd, ClassLoader loader) throws PluginEngineException {
        try {
            Plugin plugin = (Plugin) InstanceUtil.newInstance(loader, pd.getMainClassName(),
                    new Class[] { PluginDescriptor.class }, new Object[] { pd });
            Callable callable = new PluginStartCallable(plugin);
            ExecutorService service = Main.getService();
            if (service != null) {
                service.submit(callable).get();
            } else {
                // not started by Main (e.g. the admin tool): on this thread
                callable.call();
            }
        } catch (Exception e) {
            throw new PluginEngineException(PluginEngineException.PLUGIN_OPERATION_FAILED, e);
        }
    }
}
