/*
 * Base contract for authentication entries, each of which reports its type as a string.
 */
package jp.co.beltelio.xcp.smartcardservice;

public interface AuthInfo {
    public String getType();
}
