/*
 * Starts a single hotplug thread, with a JscNotifier listening, on the first activation; later
 * calls return at once.
 */
package jp.co.beltelio.xcp.plugin.internal.repository;

import jp.co.beltelio.xcp.hotplugd.Hotplug;
import jp.co.beltelio.xcp.hotplugd.JscNotifier;
import jp.co.beltelio.xcp.plugin.repository.PluginDescriptor;

/**
 * Starts the USB hotplug daemon of this VM when the first plugin is activated.
 */
public class HotplugIntervalHandler {

    private static Hotplug hotplug = null;

    public void onPluginActivated(PluginDescriptor pd, ClassLoader loader) {
        // Locks the class rather than the instance because the field is static, so two handler
        // objects cannot each start a thread.
        synchronized (HotplugIntervalHandler.class) {
            if (hotplug != null) {
                return;
            }
            hotplug = new Hotplug();
            hotplug.addEventListener(new JscNotifier());
            Thread thread = new Thread(hotplug, "Hotplug");
            thread.setDaemon(true);
            thread.start();
        }
    }
}
