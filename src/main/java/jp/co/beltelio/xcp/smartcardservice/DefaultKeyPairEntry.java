/*
 * Pairs a private key handle with either a public key handle or a certificate handle, never both.
 * Each constructor rejects null arguments with NullPointerException and leaves the unused slot
 * null. getPublic returns the stored public key handle or, when only a certificate was given, asks
 * the certificate for it. As a result, getCertificate returns null for entries built from a public
 * key.
 */
package jp.co.beltelio.xcp.smartcardservice;

public class DefaultKeyPairEntry implements KeyPairEntry {

    /**
     * Null when the entry was built from a public key handle.
     */
    protected final CertificateHandle certificateHandle;
    /**
     * Null when the entry was built from a certificate handle; getPublic then falls back to the
     * certificate.
     */
    protected final PublicKeyHandle publicKeyHandle;
    /**
     * Never null once construction succeeds.
     */
    protected final PrivateKeyHandle privateKeyHandle;

    /**
     *
     * @param publicKeyHandle
     * @param privateKeyHandle
     */
    public DefaultKeyPairEntry(PublicKeyHandle publicKeyHandle, PrivateKeyHandle privateKeyHandle){
        if (publicKeyHandle == null || privateKeyHandle == null){
            throw new NullPointerException();
        }
        this.certificateHandle = null;
        this.publicKeyHandle = publicKeyHandle;
        this.privateKeyHandle = privateKeyHandle;
    }

    /**
     *
     * @param certificateHandle
     * @param privateKeyHandle
     */
    public DefaultKeyPairEntry(CertificateHandle certificateHandle, PrivateKeyHandle privateKeyHandle){
        if (certificateHandle == null || privateKeyHandle == null){
            throw new NullPointerException();
        }
        this.certificateHandle = certificateHandle;
        this.publicKeyHandle = null;
        this.privateKeyHandle = privateKeyHandle;
    }

    /* (non-Javadoc)
     * @see jp.co.beltelio.xcp.smartcardservice.KeyPairEntry#getCertificate()
     */
    public CertificateHandle getCertificate(){
        return certificateHandle;
    }

    /* (non-Javadoc)
     * @see jp.co.beltelio.xcp.smartcardservice.KeyPairEntry#getPrivate()
     */
    public PrivateKeyHandle getPrivate(){
        return privateKeyHandle;
    }

    /* (non-Javadoc)
     * @see jp.co.beltelio.xcp.smartcardservice.KeyPairEntry#getPublic()
     */
    public PublicKeyHandle getPublic() throws SmartCardException{
        if (publicKeyHandle != null){
            return publicKeyHandle;
        }else{
            // Reached only for certificate-built entries, so the lookup goes to the card on each
            // call and may throw SmartCardException.
            return certificateHandle.getPublicKeyHandle();
        }
    }
}
