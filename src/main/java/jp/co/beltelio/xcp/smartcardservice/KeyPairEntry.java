/*
 * Groups the private key, public key and certificate handles of one key pair; each getter may
 * throw SmartCardException.
 */
package jp.co.beltelio.xcp.smartcardservice;

public interface KeyPairEntry {
    public PrivateKeyHandle getPrivate() throws SmartCardException;

    public PublicKeyHandle getPublic() throws SmartCardException;

    public CertificateHandle getCertificate() throws SmartCardException;
}
