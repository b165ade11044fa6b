/*
 * Key handle narrowed to private keys, returning a java.security PrivateKey.
 */
package jp.co.beltelio.xcp.smartcardservice;

import java.security.PrivateKey;

public interface PrivateKeyHandle extends KeyHandle {

    public PrivateKey getPrivateKey() throws SmartCardException;
}
