/*
 * Key handle narrowed to public keys, returning a java.security PublicKey.
 */
package jp.co.beltelio.xcp.smartcardservice;

import java.security.PublicKey;

public interface PublicKeyHandle extends KeyHandle {

    public PublicKey getPublicKey() throws SmartCardException;
}
