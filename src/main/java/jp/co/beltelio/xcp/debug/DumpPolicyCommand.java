/*
 * Prints every permission the installed security Policy grants to code located at a given file
 * path, with that path treated as a code source without certificates. It is selected only by
 * exactly two arguments: "dumppolicy" or "dp" in any case, then the path.
 */
package jp.co.beltelio.xcp.debug;

import java.io.File;
import java.net.URL;
import java.security.CodeSource;
import java.security.Permission;
import java.security.Policy;
import java.security.cert.Certificate;
import java.util.Enumeration;

public class DumpPolicyCommand implements VMCommand {

    private static final String NAME = "dumppolicy";

    public void execute(String[] args) {
        try {
            // args[1] exists because matches demands exactly two arguments; a relative path
            // resolves against the working directory.
            File file = new File(args[1]);
            URL url = file.getAbsoluteFile().toURI().toURL();
            // Null certificates make the lookup one for unsigned code at that location.
            CodeSource codeSource = new CodeSource(url, (Certificate[]) null);
            Enumeration permissions = Policy.getPolicy()
                .getPermissions(codeSource)
                .elements();

            for (; permissions.hasMoreElements();) {
                Permission permission = (Permission) permissions.nextElement();

                System.out.println(permission);
            }

        } catch (Exception e) {
            // Any failure, such as a bad URL or an exception from the policy lookup, is printed
            // rather than propagated.
            e.printStackTrace();
        }

    }

    public boolean matches(String[] args) {
        return args.length == 2
            && (args[0].equalsIgnoreCase(NAME) || args[0].equalsIgnoreCase("dp"));
    }

    public String usage() {
        return NAME + ": dump policy";
    }

}
