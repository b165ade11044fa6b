/*
 * Incremental signing session: feed data slices with update, collect the output bytes from finish,
 * then release it with close.
 */
package jp.co.beltelio.xcp.smartcardservice;

import java.security.SignatureException;

public interface SignatureCardServiceSignerContext {
    public void update(byte[] data, int off, int len) throws SmartCardException, SignatureException;

    public byte[] finish() throws SmartCardException, SignatureException;

    public void close() throws SmartCardException, SignatureException;
}
