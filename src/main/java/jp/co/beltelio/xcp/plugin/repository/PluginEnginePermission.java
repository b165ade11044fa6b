/*
 * Named java.security permission for plugin engine operations; BasicPermission does not use the
 * action string given to the second constructor.
 */
package jp.co.beltelio.xcp.plugin.repository;

import java.security.BasicPermission;

public class PluginEnginePermission extends BasicPermission {

    public PluginEnginePermission(String name) {
        super(name);
    }

    public PluginEnginePermission(String name, String action) {
        super(name, action);
    }
}
