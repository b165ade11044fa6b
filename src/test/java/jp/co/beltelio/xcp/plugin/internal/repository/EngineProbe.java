package jp.co.beltelio.xcp.plugin.internal.repository;

import java.util.Iterator;

import jp.co.beltelio.xcp.plugin.repository.PluginDescriptor;

/**
 * A program that starts a plugin engine over the storage directory of its
 * system property, prints each plugin's state ("started id=state"), does the
 * actions of its arguments ("install path", "deactivate id") and prints the
 * states again ("state id=state").
 */
public class EngineProbe {

    public static void main(String[] args) throws Exception {
        PluginEngineImpl engine = new PluginEngineImpl();
        // Printed after the constructor, so it shows what the engine did at startup with the
        // stored plugins.
        print(engine, "started");
        // Arguments are taken in pairs; a trailing unpaired argument and unknown actions are
        // ignored.
        for (int i = 0; i + 1 < args.length; i += 2) {
            if ("install".equals(args[i])) {
                engine.installPlugin(args[i + 1]);
            } else if ("deactivate".equals(args[i])) {
                engine.deactivatePlugin(engine.getPlugin(args[i + 1]));
            }
        }
        print(engine, "state");
    }

    private static void print(PluginEngineImpl engine, String label) {
        for (Iterator it = engine.listPlugins().iterator(); it.hasNext();) {
            PluginDescriptor pd = (PluginDescriptor) it.next();
            System.out.println(label + " " + pd.getId() + "=" + pd.getState());
        }
    }
}
