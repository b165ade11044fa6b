/*
 * Card service that lists its stored objects as generic handles, as certificate handles, or as key
 * pair entries.
 */
package jp.co.beltelio.xcp.smartcardservice;

public interface KeyStoreCardService extends SmartCardService {

    public ObjectHandle[] getEntries() throws SmartCardException;

    public CertificateHandle[] getCertificateEntries() throws SmartCardException;

    public KeyPairEntry[] getKeyPairEntries() throws SmartCardException;
}
