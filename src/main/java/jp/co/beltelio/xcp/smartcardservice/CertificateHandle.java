/*
 * Handle to a card object that yields an X.509 certificate and a handle to the public key that
 * goes with it.
 */
package jp.co.beltelio.xcp.smartcardservice;

import java.security.cert.X509Certificate;

public interface CertificateHandle extends ObjectHandle {
    public X509Certificate getCertificate() throws SmartCardException;

    public PublicKeyHandle getPublicKeyHandle() throws SmartCardException;
}
