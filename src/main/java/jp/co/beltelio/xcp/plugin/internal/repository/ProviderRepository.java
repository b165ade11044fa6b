/*
 * Keeps a name-keyed map of java.security providers and moves them into and out of the JVM-wide
 * Security list. addProvider only stages a provider in the map, registProvider then installs a
 * staged one, and removeProvider drops it from both places. getProviders builds provider instances
 * from class names with a given class loader. registProviders, removeProviders and
 * unregistProviders work on the Security list directly and leave the map alone. existService
 * reports whether any staged provider, optionally filtered, offers a service type.
 */
package jp.co.beltelio.xcp.plugin.internal.repository;

import java.security.Provider;
import java.security.Security;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.beltelio.xcp.plugin.repository.PluginEngineException;
import jp.co.beltelio.xcp.plugin.util.LoggerUtil;

public class ProviderRepository {

    /**
     * Lets callers limit existService to the providers they accept.
     */
    public interface Filter {
        boolean isAccept(Provider p);
    }

    /**
     * Maps provider name to Provider, so names are unique and a second provider with the same name
     * is refused with false.
     */
    private Map repository = new HashMap();

    public ProviderRepository() {
    }

    public Provider[] list() {
        return (Provider[]) repository.values().toArray(new Provider[0]);
    }

    public boolean addProvider(Provider p) {
        if (!(repository.containsKey(p.getName()))) {
            repository.put(p.getName(), p);
            return true;
        } else {
            return false;
        }
    }

    public Provider removeProvider(String name) {
        if (repository.containsKey(name)) {
            // Uninstalls the provider from Security first, so a removed entry does not stay active
            // in the JVM.
            if (Security.getProvider(name) != null) {
                Security.removeProvider(name);
            }
            return (Provider) repository.remove(name);
        } else {
            return null;
        }
    }

    public boolean existService(String service_name, Filter fil) {
        for (Iterator it = repository.values().iterator(); it.hasNext();) {
            Provider prov = (Provider) it.next();
            if (fil.isAccept(prov)) {
                for (Iterator it2 = prov.keySet().iterator(); it2.hasNext();) {
                    String key = (String) it2.next();
                    // Provider keys have the form type.algorithm, so service_name "Cipher" matches
                    // "Cipher.AES" but "Cip" does not, and alias keys such as "Alg.Alias.Cipher.X"
                    // do not match either.
                    if (key.startsWith(service_name + ".")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean existService(String service_name) {
        for (Iterator it = repository.values().iterator(); it.hasNext();) {
            Provider prov = (Provider) it.next();
            for (Iterator it2 = prov.keySet().iterator(); it2.hasNext();) {
                String key = (String) it2.next();
                if (key.startsWith(service_name + ".")) {
                    return true;
                }
            }
        }
        return false;

    }

    public void registProviders(Provider[] prv) {
        for (int i = 0; i < prv.length; i++) {
            // Checks by name first, so a provider that is already installed is only logged and
            // skipped, and the existing one keeps its place.
            if (Security.getProvider(prv[i].getName()) == null) {
                Security.addProvider(prv[i]);
                LoggerUtil.info(prv[i].getName() + " installed");
            } else {
                LoggerUtil.info(prv[i].getName() + " exist");
            }
        }
    }

    public boolean registProvider(String name) {
        if (repository.containsKey(name)) {
            // Installs only a staged provider that is not yet in Security; both failure cases log
            // a warning and return false.
            if (Security.getProvider(name) == null) {
                Security.addProvider((Provider)repository.get(name));
                return true;
            } else {
                LoggerUtil.warning(name + " is already registered");
                return false;
            }
        } else {
            LoggerUtil.warning(name + " is not added");
            return false;
        }
    }

    public void unregistProvider(String name) {
        Security.removeProvider(name);
    }

    public Provider[] getProviders(List providers, ClassLoader cl)
            throws PluginEngineException {

        Provider[] prv = new Provider[providers.size()];
        for (int i = 0; i < providers.size(); i++) {
            String name = (String) providers.get(i);
            System.out.println("[ProviderR]"+name);
            // Each entry is a class name, instantiated through the given loader with an empty
            // argument list, so the array keeps the list's order.
            prv[i] = (Provider) InstanceUtil.newInstance(cl, name,
                    new Class[] {}, new Object[] {});
        }
        return prv;

    }

    public void removeAllProviders() {
    }

    public void unregistProviders(List providers) {
        Provider[] values = Security.getProviders();
        for (Iterator it = providers.iterator(); it.hasNext();) {
            String name = (String) it.next();
            for (int j = 0; j < values.length; j++) {
                // Matches installed providers by implementation class name, not by provider name,
                // so every installed instance of a listed class is removed.
                if (values[j].getClass().getName().equals(name)) {
                    Security.removeProvider(values[j].getName());
                }
            }
        }
    }

    public void removeProviders(Provider[] prv) {
        for (int i = 0; i < prv.length; i++) {
            Security.removeProvider(prv[i].getName());
        }
    }

}
