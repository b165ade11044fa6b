/*
 * Checks a signature in steps: update feeds slices of the data, then finish takes the signature
 * slice and returns whether it matches.
 */
package jp.co.beltelio.xcp.smartcardservice;

import java.security.SignatureException;

public interface SignatureCardServiceVerifierContext {
    public void update(byte[] data, int off, int len) throws SmartCardException, SignatureException;

    public boolean finish(byte[] sigBytes, int off, int len) throws SmartCardException, SignatureException;

    public void close() throws SmartCardException, SignatureException;
}
