/*
 * Authentication entry that adds a name string alongside its type.
 */
package jp.co.beltelio.xcp.smartcardservice;

public interface UserIdAuthInfo extends AuthInfo {
    public String getName();
}
