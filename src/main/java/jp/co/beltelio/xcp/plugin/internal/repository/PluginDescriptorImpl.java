/*
 * Answers for one installed plugin from two sources: id, name, versions, main class and providers
 * come from the current PluginInfo, while state, last error, auto-start and work directory are
 * looked up in the engine with this object as the key.
 */
package jp.co.beltelio.xcp.plugin.internal.repository;

import java.io.File;
import java.util.List;

import jp.co.beltelio.xcp.plugin.repository.PluginDescriptor;
import jp.co.beltelio.xcp.plugin.repository.Version;

/**
 * An installed plugin. Its state is kept by the engine; its information
 * changes when the plugin is updated, so it is compared by identity.
 */
public class PluginDescriptorImpl implements PluginDescriptor {

    private final long sequenceId;

    private final PluginEngineImpl engine;

    /**
     * Not final: updateInformation replaces it when the plugin is updated, and each info getter
     * reads it afresh, so values can change between calls.
     */
    private PluginInfo info;

    public PluginDescriptorImpl(long sequenceId, PluginEngineImpl engine, PluginInfo info) {
        this.sequenceId = sequenceId;
        this.engine = engine;
        this.info = info;
    }

    /**
     * Returns the number as a decimal string, e.g. 42 becomes "42".
     */
    String getSequenceId() {
        return Long.toString(sequenceId);
    }

    void updateInformation(PluginInfo info) {
        this.info = info;
    }

    public Throwable getLastError() {
        return engine.getPluginLastError(this);
    }

    public int getState() {
        return engine.getPluginStatus(this);
    }

    /**
     * The inverse of the engine's auto-start flag for this plugin.
     */
    public boolean isDisabled() {
        return !engine.getAutoStart(this);
    }

    /**
     * Resolves the name inside the plugin's work directory as given by the engine.
     */
    public File getWorkFile(String name) {
        return new File(engine.getPluginWorkFile(this), name);
    }

    public String getId() {
        return info.getId();
    }

    public String getName() {
        return info.getName();
    }

    public Version getVersion() {
        return info.getVersion();
    }

    public boolean needRestart() {
        return info.isNeedRestart();
    }

    public Version getPlatformVersion() {
        return info.getPlatformVersion();
    }

    public String getMainClassName() {
        return info.getMainClassName();
    }

    public List getProviders() {
        return info.getProviders();
    }

    public String toString() {
        return "Plugin[" + getId() + "]";
    }
}
