/*
 * An AuthInfo that holds nothing and reports its type as Null.
 */
package jp.co.beltelio.xcp.hotplugd;

import jp.co.beltelio.xcp.smartcardservice.AuthInfo;

public class NullAuthInfo implements AuthInfo {

    public NullAuthInfo() {
        super();
    }

    public String getType() {
        return "Null";
    }
}
