/*
 * Bundles five mock card services behind one object that implements all five service interfaces,
 * forwarding each interface call to the component that owns it. The getInstance overloads funnel
 * into the two-argument form. That form builds a secure service on the given smart card, and
 * crypto and signature services on the given key store, so those three components share one key
 * store instance, and the key store is built on the same smart card. Optional key pairs or object
 * handles only change how that key store is constructed. The public constructor instead takes all
 * five parts as given, with no check that they are wired together or non-null.
 */
package jp.co.beltelio.xcp.smartcardservice.mock;

import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.SignatureException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import jp.co.beltelio.xcp.smartcardservice.CardServiceAttributes;
import jp.co.beltelio.xcp.smartcardservice.CertificateHandle;
import jp.co.beltelio.xcp.smartcardservice.CryptoCardService;
import jp.co.beltelio.xcp.smartcardservice.KeyHandle;
import jp.co.beltelio.xcp.smartcardservice.KeyPairEntry;
import jp.co.beltelio.xcp.smartcardservice.KeyStoreCardService;
import jp.co.beltelio.xcp.smartcardservice.ObjectHandle;
import jp.co.beltelio.xcp.smartcardservice.Pin;
import jp.co.beltelio.xcp.smartcardservice.PrivateKeyHandle;
import jp.co.beltelio.xcp.smartcardservice.PublicKeyHandle;
import jp.co.beltelio.xcp.smartcardservice.SecureCardService;
import jp.co.beltelio.xcp.smartcardservice.SignatureCardService;
import jp.co.beltelio.xcp.smartcardservice.SignatureCardServiceSignerContext;
import jp.co.beltelio.xcp.smartcardservice.SignatureCardServiceVerifierContext;
import jp.co.beltelio.xcp.smartcardservice.SmartCardException;
import jp.co.beltelio.xcp.smartcardservice.SmartCardService;
import jp.co.beltelio.xcp.tools.jscac.util.ClassUtil;

/**
 * 何でもできる全部入り MockSmartCardService 。
 */
public class MockUltimateSmartCardService
	implements SmartCardService, SecureCardService, KeyStoreCardService,
			   CryptoCardService, SignatureCardService {
	
	/**
	 * Answers attributes and unique id; the factories also hand this same object to the secure
	 * service and the key store.
	 */
	private final MockSmartCardService smartcard;
	/**
	 * Target of setPolicy and setActivatePin.
	 */
	private final MockSecureCardService secure;
	/**
	 * Source of every entry listing; in factory-built instances crypto and signature were created
	 * from this same object.
	 */
	private final MockKeyStoreCardService keyStore;
	/**
	 * Handles both the crypto and the decrypto overloads.
	 */
	private final MockCryptoCardService crypto;
	/**
	 * Creates signer and verifier contexts for both the key handle form and the key pair form.
	 */
	private final MockSignatureCardService signature;

	/**
	 * デフォルトのインスタンスを生成する。
	 */
	public static MockUltimateSmartCardService getInstance() {
		// Starts from a new MockSmartCardService and a key store built only from it, with no keys
		// or objects passed in.
		return getInstance(new MockSmartCardService());
	}
	
	/**
	 * デフォルトのインスタンスを生成する。
	 */	
	public static MockUltimateSmartCardService getInstance(MockSmartCardService smartcard) {
		return getInstance(smartcard, new MockKeyStoreCardService(smartcard));
	}
	
	/**
	 * デフォルトのインスタンスを生成する。
	 */	
	public static MockUltimateSmartCardService getInstance(KeyPair[] keys) {
		// Each call creates its own MockSmartCardService, so two instances built from the same
		// keys do not share a card.
		return getInstance(new MockSmartCardService(), keys);
	}
	
	/**
	 * デフォルトのインスタンスを生成する。
	 */	
	public static MockUltimateSmartCardService getInstance(MockSmartCardService smartcard, KeyPair[] keys) {
		// The key pairs are passed only to the key store constructor; no other component receives
		// them directly.
		return getInstance(smartcard, new MockKeyStoreCardService(smartcard, keys));
	}
	
	/**
	 * デフォルトのインスタンスを生成する。
	 */	
	public static MockUltimateSmartCardService getInstance(ObjectHandle[] objects) {
		return getInstance(new MockSmartCardService(), objects);
	}	
	
	/**
	 * デフォルトのインスタンスを生成する。
	 */	
	public static MockUltimateSmartCardService getInstance(MockSmartCardService smartcard, ObjectHandle[] objects) {
		// Same wiring as the key pair form, but the key store is given prebuilt handles, such as
		// those from MockUtility.createKeyPairObjects.
		return getInstance(smartcard,
				new MockKeyStoreCardService(smartcard, objects));
	}

	/**
	 * デフォルトのインスタンスを生成する。
	 */	
	public static MockUltimateSmartCardService getInstance(MockSmartCardService smartcard,
			MockKeyStoreCardService keyStore) {
		// The secure service is built on smartcard while crypto and signature are built on
		// keyStore; a keyStore built on a different smart card is accepted without any check.
		return new MockUltimateSmartCardService(
				smartcard,
				new MockSecureCardService(smartcard),
				keyStore,
				new MockCryptoCardService(keyStore),
				new MockSignatureCardService(keyStore));
	}	
	
	/**
	 * コンストラクタ。
	 */
	public MockUltimateSmartCardService(MockSmartCardService smartcard,
							   MockSecureCardService secure,
							   MockKeyStoreCardService keyStore,
							   MockCryptoCardService crypto,
							   MockSignatureCardService signature) {
		// No null checks: a null component surfaces only as a NullPointerException when a call is
		// forwarded to it.
		this.smartcard = smartcard;
		this.secure = secure;
		this.keyStore = keyStore;
		this.crypto = crypto;
		this.signature = signature;
	}

	/* (非 Javadoc)
	 * @see jp.co.beltelio.xcp.smartcardservice.mock.MockSecureCardService#setPolicy(jp.co.beltelio.xcp.smartcardservice.mock.MockSecureCardService.Policy)
	 */
	public void setPolicy(MockSecureCardService.Policy policy) {
		// Forwards to the secure component, the only one of the five that receives the policy from
		// this class.
		secure.setPolicy(policy);
	}

	/* (非 Javadoc)
	 * @see jp.co.beltelio.xcp.smartcardservice.SmartCardService#getName()
	 */
	public String getName() throws SmartCardException {
		// Unlike the other methods this does not forward: it derives the name via ClassUtil from
		// getClass(), so the result follows the runtime class rather than any component.
		return ClassUtil.getSimpleName(getClass());
	}

	/* (非 Javadoc)
	 * @see jp.co.beltelio.xcp.smartcardservice.mock.MockSmartCardService#getAttributes()
	 */
	public CardServiceAttributes getAttributes() throws SmartCardException {
		// Comes from the smartcard component, not from the key store or the secure service.
		return smartcard.getAttributes();
	}

	/* (非 Javadoc)
	 * @see jp.co.beltelio.xcp.smartcardservice.mock.MockSmartCardService#getUniqueId()
	 */
	public String getUniqueId() throws SmartCardException {
		return smartcard.getUniqueId();
	}

	/* (非 Javadoc)
	 * @see jp.co.beltelio.xcp.smartcardservice.mock.MockKeyStoreCardService#getEntries()
	 */
	public ObjectHandle[] getEntries() throws SmartCardException {
		// Returns whatever the key store returns; whether the array is shared with it or copied is
		// decided there.
		return keyStore.getEntries();
	}

	/* (非 Javadoc)
	 * @see jp.co.beltelio.xcp.smartcardservice.mock.MockCryptoCardService#crypto(jp.co.beltelio.xcp.smartcardservice.KeyHandle, byte[], int, int)
	 */
	public byte[] crypto(KeyHandle key, byte[] value, int offset, int length) throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException, SmartCardException {
		// The crypto field, not this method, does the work; the call only looks recursive because
		// the names match.
		return crypto.crypto(key, value, offset, length);
	}

	/* (非 Javadoc)
	 * @see jp.co.beltelio.xcp.smartcardservice.mock.MockCryptoCardService#crypto(jp.co.beltelio.xcp.smartcardservice.KeyPairEntry, byte[], int, int)
	 */
	public byte[] crypto(KeyPairEntry keys, byte[] value, int offset, int length) throws SmartCardException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		// Same forwarding for a key pair entry; the checked exceptions are whatever the component
		// throws.
		return crypto.crypto(keys, value, offset, length);
	}

	/* (非 Javadoc)
	 * @see jp.co.beltelio.xcp.smartcardservice.mock.MockCryptoCardService#decrypto(jp.co.beltelio.xcp.smartcardservice.KeyHandle, byte[], int, int)
	 */
	public byte[] decrypto(KeyHandle key, byte[] value, int offset, int length) throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException, SmartCardException {
		// Decryption counterpart of the key handle form, forwarded with offset and length
		// unchanged.
		return crypto.decrypto(key, value, offset, length);
	}

	/* (非 Javadoc)
	 * @see jp.co.beltelio.xcp.smartcardservice.mock.MockCryptoCardService#decrypto(jp.co.beltelio.xcp.smartcardservice.KeyPairEntry, byte[], int, int)
	 */
	public byte[] decrypto(KeyPairEntry keys, byte[] value, int offset, int length) throws SmartCardException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
		return crypto.decrypto(keys, value, offset, length);
	}

	/* (非 Javadoc)
	 * @see jp.co.beltelio.xcp.smartcardservice.mock.MockKeyStoreCardService#getCertificateEntries()
	 */
	public CertificateHandle[] getCertificateEntries() throws SmartCardException {
		// Certificate and key pair listings both come from the key store, like getEntries.
		return keyStore.getCertificateEntries();
	}

	/* (非 Javadoc)
	 * @see jp.co.beltelio.xcp.smartcardservice.mock.MockKeyStoreCardService#getKeyPairEntries()
	 */
	public KeyPairEntry[] getKeyPairEntries() throws SmartCardException {
		return keyStore.getKeyPairEntries();
	}

	/* (非 Javadoc)
	 * @see jp.co.beltelio.xcp.smartcardservice.mock.MockSignatureCardService#createSignerContext(jp.co.beltelio.xcp.smartcardservice.PrivateKeyHandle, java.lang.String)
	 */
	public SignatureCardServiceSignerContext createSignerContext(PrivateKeyHandle key, String hashAlgorithm) throws SignatureException, InvalidKeyException {
		// The hash algorithm string is passed through untouched; this class does no validation of
		// its own.
		return signature.createSignerContext(key, hashAlgorithm);
	}

	/* (非 Javadoc)
	 * @see jp.co.beltelio.xcp.smartcardservice.mock.MockSignatureCardService#createSignerContext(jp.co.beltelio.xcp.smartcardservice.KeyPairEntry, java.lang.String)
	 */
	public SignatureCardServiceSignerContext createSignerContext(KeyPairEntry keys, String hashAlgorithm) throws SmartCardException, SignatureException, InvalidKeyException {
		return signature.createSignerContext(keys, hashAlgorithm);
	}

	/* (非 Javadoc)
	 * @see jp.co.beltelio.xcp.smartcardservice.mock.MockSignatureCardService#createVerifierContext(jp.co.beltelio.xcp.smartcardservice.PublicKeyHandle, java.lang.String)
	 */
	public SignatureCardServiceVerifierContext createVerifierContext(PublicKeyHandle key, String hashAlgorithm) throws InvalidKeyException, SmartCardException {
		// Verifier creation goes to the same signature component as signer creation.
		return signature.createVerifierContext(key, hashAlgorithm);
	}

	/* (非 Javadoc)
	 * @see jp.co.beltelio.xcp.smartcardservice.mock.MockSignatureCardService#createVerifierContext(jp.co.beltelio.xcp.smartcardservice.KeyPairEntry, java.lang.String)
	 */
	public SignatureCardServiceVerifierContext createVerifierContext(KeyPairEntry keys, String hashAlgorithm) throws SmartCardException, SignatureException, InvalidKeyException {
		return signature.createVerifierContext(keys, hashAlgorithm);
	}

	/* (非 Javadoc)
	 * @see jp.co.beltelio.xcp.smartcardservice.mock.MockSecureCardService#setActivatePin(jp.co.beltelio.xcp.smartcardservice.Pin)
	 */
	public boolean setActivatePin(Pin pin) throws SmartCardException {
		// The boolean result is the secure component's, returned as is.
		return secure.setActivatePin(pin);
	}

}
