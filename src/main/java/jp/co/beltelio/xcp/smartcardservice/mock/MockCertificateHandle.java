/*
 * Wraps an in-memory X.509 certificate as a certificate handle under a caller-chosen object id,
 * and derives its bytes, name and key handle from the certificate on each call.
 */
package jp.co.beltelio.xcp.smartcardservice.mock;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import jp.co.beltelio.xcp.smartcardservice.CertificateHandle;
import jp.co.beltelio.xcp.smartcardservice.PublicKeyHandle;
import jp.co.beltelio.xcp.smartcardservice.SmartCardException;

public class MockCertificateHandle implements CertificateHandle {
    private final X509Certificate cert;
    private final String id;

    public MockCertificateHandle(String id, X509Certificate cert) {
        this.id = id;
        this.cert = cert;
    }

    public X509Certificate getCertificate() {
        return cert;
    }

    public byte[] getBytes() throws SmartCardException {
        try {
            return cert.getEncoded();
        } catch (CertificateEncodingException e) {
            // Encoding failures are rethrown as SmartCardException, so callers deal only with the
            // handle API's exception type.
            throw new SmartCardException(e);
        }
    }

    public String getName() {
        return getClass().getName() + ":" + cert.getIssuerX500Principal() + ":" + cert.getSerialNumber();
    }

    public PublicKeyHandle getPublicKeyHandle() throws SmartCardException {
        // A new key handle is built on every call and carries this certificate's id, so the
        // certificate and its key can be matched by object id.
        return new MockPublicKeyHandle(id, cert.getPublicKey());
    }

    public String getObjectId() {
        return id;
    }

    public int getType() {
        return CERTIFICATE_X509;
    }

}
