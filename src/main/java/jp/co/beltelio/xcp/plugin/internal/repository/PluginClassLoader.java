package jp.co.beltelio.xcp.plugin.internal.repository;

import java.net.URL;
import java.net.URLClassLoader;
import java.security.AllPermission;
import java.security.CodeSource;
import java.security.PermissionCollection;
import java.security.Permissions;

/**
 * Loads the classes of a plugin jar; the framework's classes come from the
 * loader of the framework itself. The code of a trusted plugin gets all
 * permissions, other code what the Policy grants.
 */
public class PluginClassLoader extends URLClassLoader {

    private final boolean trusted;

    public PluginClassLoader(URL jar, boolean trusted) {
        super(new URL[] { jar }, PluginClassLoader.class.getClassLoader());
        this.trusted = trusted;
    }

    protected PermissionCollection getPermissions(CodeSource codesource) {
        if (!trusted) {
            return super.getPermissions(codesource);
        }
        Permissions permissions = new Permissions();
        permissions.add(new AllPermission());
        return permissions;
    }
}
