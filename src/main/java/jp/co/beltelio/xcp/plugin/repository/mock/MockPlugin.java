/*
 * Plugin test double whose start and stop hooks do nothing and throw nothing, so the base Plugin
 * lifecycle can run against a given descriptor without side effects.
 */
package jp.co.beltelio.xcp.plugin.repository.mock;

import jp.co.beltelio.xcp.plugin.repository.Plugin;
import jp.co.beltelio.xcp.plugin.repository.PluginDescriptor;
import jp.co.beltelio.xcp.plugin.repository.PluginException;

public class MockPlugin extends Plugin {
    
    private PluginDescriptor descriptor = null;

    public MockPlugin(PluginDescriptor descriptor) {
        super(descriptor);
        this.descriptor = descriptor;
    }

    public void onStart() throws PluginException {
    }

    public void onStop() throws PluginException {
    }

}
