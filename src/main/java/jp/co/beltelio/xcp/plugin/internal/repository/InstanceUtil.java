package jp.co.beltelio.xcp.plugin.internal.repository;

import jp.co.beltelio.xcp.plugin.repository.PluginEngineException;

public final class InstanceUtil {

    private InstanceUtil() {
    }

    /**
     * Creates an instance of the class through the loader with the constructor of those parameter types.
     */
    public static Object newInstance(ClassLoader loader, String className, Class[] paramTypes, Object[] args)
            throws PluginEngineException {
        try {
            Class instanceClass = Class.forName(className, true, loader);
            return instanceClass.getConstructor(paramTypes).newInstance(args);
        } catch (Exception e) {
            throw new PluginEngineException(PluginEngineException.INVALID_PLUGIN_PROPERTY, className, e);
        }
    }
}
