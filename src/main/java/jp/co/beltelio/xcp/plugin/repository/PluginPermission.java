/*
 * Named BasicPermission for plugin-level permission checks.
 */
package jp.co.beltelio.xcp.plugin.repository;

import java.security.BasicPermission;

public class PluginPermission extends BasicPermission {

    public PluginPermission(String name) {
        super(name);
    }

    public PluginPermission(String name, String actions) {
        // The actions argument is dropped and null is passed on; BasicPermission does not use
        // actions in either case.
        super(name, null);
    }

    private static final long serialVersionUID = -1702245124453818767L;
}
