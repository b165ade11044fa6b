/*
 * Lists the installed security providers in the order Security returns them. It matches only a
 * single, case-sensitive "listproviders" or "lsp".
 */
package jp.co.beltelio.xcp.debug;

import java.security.Provider;
import java.security.Security;

public class ListProviderCommand implements VMCommand {

    public void execute(String[] args) {
        Provider[] ps = Security.getProviders();
        System.out.println("List Providers(len = " + ps.length + ")");
        System.out.println("--------------");
        for (int i = 0; i < ps.length; i++) {
            // Each line holds the zero-based index in brackets, then the name, the version after
            // "ver." and the info after a colon.
            System.out.println("[" + i + "]" + ps[i].getName()
                + "(ver." + ps[i].getVersion() + "):" + ps[i].getInfo());
        }
    }

    public boolean matches(String[] args) {
        return (args.length == 1)
            && (("listproviders".equals(args[0])) || ("lsp".equals(args[0])));
    }

    public String usage() {
        return "listproviders: list enabled providers";
    }

}
