/*
 * Card service that can list its authentication entries as an array of AuthInfo objects.
 */
package jp.co.beltelio.xcp.smartcardservice;

public interface AuthCardService extends SmartCardService {
    public AuthInfo[] getAuthInfos() throws SmartCardException;
}
