/*
 * Performs encryption and decryption in software with the JCE Cipher class, and forwards its
 * entry, attribute and unique-id queries to a wrapped KeyStoreCardService. Both directions build a
 * cipher from the key's algorithm name plus ECB and PKCS#1 padding, initialise it with the
 * handle's key and finish in a single doFinal call. The key-pair overloads pick one half of the
 * pair: encryption uses the public handle and decryption the private one, so data encrypted with
 * an entry can be decrypted with the same entry.
 */
package jp.co.beltelio.xcp.smartcardservice.mock;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import jp.co.beltelio.xcp.smartcardservice.CardServiceAttributes;
import jp.co.beltelio.xcp.smartcardservice.CertificateHandle;
import jp.co.beltelio.xcp.smartcardservice.CryptoCardService;
import jp.co.beltelio.xcp.smartcardservice.KeyHandle;
import jp.co.beltelio.xcp.smartcardservice.KeyPairEntry;
import jp.co.beltelio.xcp.smartcardservice.KeyStoreCardService;
import jp.co.beltelio.xcp.smartcardservice.ObjectHandle;
import jp.co.beltelio.xcp.smartcardservice.SmartCardException;
import jp.co.beltelio.xcp.tools.jscac.util.ClassUtil;

public class MockCryptoCardService implements CryptoCardService {
	/**
	 * Source of entries, attributes and unique id; it is final, so it stays the same store for the
	 * life of this service.
	 */
	private final KeyStoreCardService keyStore;
    
    public MockCryptoCardService() {
        // Without an argument an empty MockKeyStoreCardService backs the queries, so every entry
        // list comes back empty.
        this(new MockKeyStoreCardService());
    }

    public MockCryptoCardService(KeyStoreCardService keyStore) {
    	this.keyStore = keyStore;
    }

    /**
     * Encrypts length bytes of in starting at offset with the key held by handle; a new Cipher is
     * created on each call, so no cipher state carries over between calls.
     */
    public byte[] crypto(KeyHandle handle, byte[] in, int offset, int length) throws SmartCardException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        try {
            Cipher cipher = getCipherInstance(handle.getKey().getAlgorithm());
            cipher.init(Cipher.ENCRYPT_MODE, handle.getKey());
            return cipher.doFinal(in, offset, length);
        } catch (NoSuchAlgorithmException e) {
            throw new SmartCardException(e);
        } catch (NoSuchPaddingException e) {
            throw new SmartCardException(e);
        } catch (IllegalStateException e) {
            throw new SmartCardException(e);
        }
    }

    public byte[] crypto(KeyPairEntry entry, byte[] in, int offset, int length) throws SmartCardException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        // Uses the public key, so calling decrypto with the same entry reverses the result.
        return crypto(entry.getPublic(), in, offset, length);
    }

    public byte[] decrypto(KeyHandle handle, byte[] in, int offset, int length) throws InvalidKeyException, SmartCardException, IllegalBlockSizeException, BadPaddingException {
        try {
            Cipher cipher = getCipherInstance(handle.getKey().getAlgorithm());
            cipher.init(Cipher.DECRYPT_MODE, handle.getKey());
            return cipher.doFinal(in, offset, length);
        } catch (NoSuchAlgorithmException e) {
            throw new SmartCardException(e);
        } catch (NoSuchPaddingException e) {
            throw new SmartCardException(e);
        } catch (IllegalStateException e) {
            throw new SmartCardException(e);
        }
    }

    public byte[] decrypto(KeyPairEntry entry, byte[] in, int offset, int length) throws SmartCardException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        // Uses the private key of the pair, the counterpart of the public-key encryption above.
        return decrypto(entry.getPrivate(), in, offset, length);
    }

    /**
     * Tries the transformation name ending in PKCS1Padding first, which for an RSA key is
     * RSA/ECB/PKCS1Padding; if that lookup throws, the stack trace is printed and the name ending
     * in PKCS#1 is tried, and any exception from that second lookup goes to the caller.
     */
    private Cipher getCipherInstance(String algorithm) throws NoSuchAlgorithmException, NoSuchPaddingException {
    	try {
    		return Cipher.getInstance(algorithm + "/ECB/PKCS1Padding");
    	} catch (Exception e) {
			e.printStackTrace();
			return Cipher.getInstance(algorithm + "/ECB/PKCS#1");
    	}
    }
	public String getName() throws SmartCardException {
		// Reports this class's simple name, not the name of the wrapped store.
		return ClassUtil.getSimpleName(getClass());
	}
    
	public ObjectHandle[] getEntries() throws SmartCardException {
		return keyStore.getEntries();
	}
	
	public CardServiceAttributes getAttributes() throws SmartCardException {
		return keyStore.getAttributes();
	}
	
	public String getUniqueId() throws SmartCardException {
		return keyStore.getUniqueId();
	}
	
	public CertificateHandle[] getCertificateEntries()
			throws SmartCardException {
		return keyStore.getCertificateEntries();
	}
	
	public KeyPairEntry[] getKeyPairEntries() throws SmartCardException {
		return keyStore.getKeyPairEntries();
	}
}
