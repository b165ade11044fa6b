/*
 * Permission carrying only its name. implies always returns false, getActions returns null and
 * hashCode returns 0, so it grants no other permission.
 */
package jp.co.beltelio.xcp.smartcardio;

import java.security.Permission;

public class CardPermission extends Permission {

    private static final long serialVersionUID = -5182207768637466536L;

    public CardPermission(String name, String actions) {
        super(name);
    }

    public String getActions() {
        return null;
    }

    public boolean implies(Permission permission) {
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        return false;
    }

    @Override
    public int hashCode() {
        return 0;
    }
}
