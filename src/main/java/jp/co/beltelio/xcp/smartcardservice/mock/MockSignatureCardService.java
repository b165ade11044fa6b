/*
 * Performs signing and verification in software with java.security.Signature, using the keys held
 * by the handles passed in, and forwards every key-store query to the KeyStoreCardService given at
 * construction. Each create call builds a fresh context whose Signature is already initialised, so
 * callers feed data through update and then call finish; close does nothing. The algorithm name is
 * formed by joining the requested name, the word with, and the key's own algorithm.
 */
package jp.co.beltelio.xcp.smartcardservice.mock;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;

import jp.co.beltelio.xcp.smartcardservice.CardServiceAttributes;
import jp.co.beltelio.xcp.smartcardservice.CertificateHandle;
import jp.co.beltelio.xcp.smartcardservice.KeyPairEntry;
import jp.co.beltelio.xcp.smartcardservice.KeyStoreCardService;
import jp.co.beltelio.xcp.smartcardservice.ObjectHandle;
import jp.co.beltelio.xcp.smartcardservice.PrivateKeyHandle;
import jp.co.beltelio.xcp.smartcardservice.PublicKeyHandle;
import jp.co.beltelio.xcp.smartcardservice.SignatureCardService;
import jp.co.beltelio.xcp.smartcardservice.SignatureCardServiceSignerContext;
import jp.co.beltelio.xcp.smartcardservice.SignatureCardServiceVerifierContext;
import jp.co.beltelio.xcp.smartcardservice.SmartCardException;
import jp.co.beltelio.xcp.tools.jscac.util.ClassUtil;

public class MockSignatureCardService implements SignatureCardService {
	/**
	 * Source of entries, attributes and the unique id; it is not consulted when signing or
	 * verifying.
	 */
	private final KeyStoreCardService keyStore;
    
    public MockSignatureCardService() {
        // With no argument, a new MockKeyStoreCardService backs the key-store queries.
        this(new MockKeyStoreCardService());
    }

    public MockSignatureCardService(KeyStoreCardService keyStore) {
        this.keyStore = keyStore;
    }

    public SignatureCardServiceSignerContext createSignerContext(PrivateKeyHandle privateKeyEntry,
            String algorithm) throws SignatureException, InvalidKeyException {
        // Both an unknown algorithm and a handle failure surface as SignatureException, matching
        // this method's declared exceptions.
        try {
        	return new SignerContext(privateKeyEntry, algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new SignatureException(e);
        } catch (SmartCardException e) {
        	throw new SignatureException(e);
		}
    }
	
    public SignatureCardServiceSignerContext createSignerContext(KeyPairEntry keyPairEntry,
            String algorithm) throws SmartCardException, SignatureException, InvalidKeyException {
            // Only the private half of the pair is used.
            return this.createSignerContext(
                    keyPairEntry.getPrivate(), algorithm);
    }

    public SignatureCardServiceVerifierContext createVerifierContext(
            PublicKeyHandle publicKeyEntry, String algorithm) throws SmartCardException, InvalidKeyException {
        // Unlike the signer path, an unknown algorithm here is reported as SmartCardException.
        try {
            return new VerifierContext(publicKeyEntry, algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new SmartCardException(e);
        }
    }

    public SignatureCardServiceVerifierContext createVerifierContext(
            KeyPairEntry keyPairEntry, String algorithm) throws InvalidKeyException, SmartCardException {
        return this.createVerifierContext(keyPairEntry.getPublic(), algorithm);
    }

    public String getName() throws SmartCardException {
        return ClassUtil.getSimpleName(getClass());
    }


	private final static class VerifierContext implements
			SignatureCardServiceVerifierContext {
		private final Signature signature;

		private VerifierContext(PublicKeyHandle publicKeyEntry,
				String algorithm) throws NoSuchAlgorithmException,
				InvalidKeyException, SmartCardException {
			// With algorithm SHA256 and an RSA key this requests SHA256withRSA; an unknown
			// combination throws NoSuchAlgorithmException.
			signature = Signature
					.getInstance(algorithm + "with"
							+ publicKeyEntry.getKey().getAlgorithm());
			// initVerify throws InvalidKeyException when the key does not suit the chosen
			// algorithm, so a bad pairing fails at creation rather than during update.
			signature.initVerify(publicKeyEntry.getPublicKey());
		}

		public void update(byte[] data, int offset, int length)
				throws SignatureException {
			signature.update(data, offset, length);
		}

		/**
		 * The parameter shadows the field, so the field is reached through this.
		 */
		public boolean finish(byte[] signature, int offset, int length)
				throws SignatureException {
			return this.signature.verify(signature, offset, length);
		}

		public void close() {
		}
	}

	private final static class SignerContext implements
			SignatureCardServiceSignerContext {
		private final Signature signature;

		private SignerContext(PrivateKeyHandle privateKeyEntry,
				String algorithm) throws NoSuchAlgorithmException,
				SmartCardException, InvalidKeyException {
			signature = Signature.getInstance(algorithm
					+ "with"
					+ privateKeyEntry.getKey().getAlgorithm());
			// Initialising for signing in the constructor means the context accepts update as soon
			// as it exists.
			signature.initSign(privateKeyEntry.getPrivateKey());
		}

		public void update(byte[] in, int offset, int length)
				throws SignatureException {
			signature.update(in, offset, length);
		}

		public byte[] finish() throws SignatureException {
			// sign resets the Signature to its state after initSign, so a further update would
			// start a new signature under the same key.
			return signature.sign();
		}

		public void close() {
		}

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
