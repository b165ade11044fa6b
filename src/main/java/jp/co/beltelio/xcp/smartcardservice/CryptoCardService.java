/*
 * Extends the key store service with a pair of mirrored operations, crypto and decrypto, that each
 * process a slice of a byte array given by offset and length. The key material can come from a
 * single key handle or from a key pair entry. Failures are reported through the standard key,
 * block size and padding exceptions.
 */
package jp.co.beltelio.xcp.smartcardservice;

import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public interface CryptoCardService extends KeyStoreCardService {
    /**
     * Works on data from index off for len bytes with the given key and returns the result as a
     * new array.
     */
    public byte[] crypto(KeyHandle key, byte[] data, int off, int len)
            throws SmartCardException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException;

    public byte[] crypto(KeyPairEntry entry, byte[] data, int off, int len)
            throws SmartCardException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException;

    public byte[] decrypto(KeyHandle key, byte[] data, int off, int len)
            throws SmartCardException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException;

    public byte[] decrypto(KeyPairEntry entry, byte[] data, int off, int len)
            throws SmartCardException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException;
}
