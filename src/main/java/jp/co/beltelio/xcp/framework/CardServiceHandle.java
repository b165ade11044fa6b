/*
 * Wraps one smart card service and exposes PIN activation, key and certificate listing, signing,
 * verification, encryption and decryption through a single handle. Each operation first tests the
 * wrapped service with instanceof against the matching capability interface and casts it only when
 * the test passes. Otherwise it returns a neutral value (true, an empty array, null or an empty
 * byte array), except sign and verify, which throw. Checked exceptions from the card layer and the
 * JCA are rewrapped as JSCACardException, so callers handle one exception type. sign and verify
 * build on the context creators and close each context they open.
 */
package jp.co.beltelio.xcp.framework;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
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

/**
 * ICカード内で機能する小モジュールを表すクラス。<br>
 * 鍵の保管／暗号化処理／署名付き証明書の保管／パスワード管理などをICカードに行わせる
 * ことができます。
 * <p>
 * ※IC カード内に証明書などの情報格納をするための領域を、EF(Elementary File:
 * 基本ファイル)と呼びます。EFにはいくつかの種類があり、主にバイナリアクセスする
 * ものと、任意の長さのレコードにアクセスするものがあります。
 * </p>
 * 
 */
public class CardServiceHandle {
	/**
	 * The wrapped service, set once by the constructor; its runtime type decides which operations
	 * below do real work and which take their fallback path.
	 */
	SmartCardService service;

	/**
	 * No null check is made here; with a null service every instanceof test below is false, so
	 * each capability method takes its fallback path.
	 */
	public CardServiceHandle(SmartCardService service) {
		this.service = service;
	}

	/**
	 * カードサービスの属性を取得する。
	 * 
	 * @return <code> CardServiceAttributes </code>
	 * @throws JSCACardException
	 */
	public CardServiceAttributes getAttributes() throws JSCACardException {
		try {
			return service.getAttributes();
		} catch (SmartCardException e) {
			throw new JSCACardException(e);
		}
	}

	/**
	 * SecureCardタイトル処理
	 * 
	 * @return
	 */
	private boolean isSecureCard() {
		// instanceof is false for null and for unrelated types, so each is*Card guard also keeps
		// its matching to*Card cast from throwing ClassCastException.
		return (service instanceof SecureCardService);
	}

	private SecureCardService toSecureCard() {
		return (SecureCardService) service;
	}

	/**
	 * KeyStoreタイトル処理
	 * 
	 * @return
	 */
	private boolean isKeyStoreCard() {
		return (service instanceof KeyStoreCardService);
	}

	private KeyStoreCardService toKeyStoreCard() {
		return (KeyStoreCardService) service;
	}

	/**
	 * SignatureCardServiceタイトル処理
	 * 
	 * @return
	 */
	private boolean isSignatureCard() {
		return (service instanceof SignatureCardService);
	}

	private SignatureCardService toSignatureCard() {
		return (SignatureCardService) service;
	}

	/**
	 * CryptCardタイトル処理
	 * 
	 * @return
	 */
	private boolean isCryptCard() {
		return (service instanceof CryptoCardService);
	}

	private CryptoCardService toCryptCard() {
		return (CryptoCardService) service;
	}

	/**
	 * ICカードに対して、PINコード認証を行う
	 * 
	 * @param pin
	 * @return boolean
	 * @throws JSCACardException
	 */
	public boolean setActivatePin(Pin pin) throws JSCACardException {
		try {
			// A service without the secure capability is treated as already authenticated: the
			// call reports true without sending any PIN.
			if (!isSecureCard()) {
				return true;
			}
			// The service's boolean answer is passed back unchanged.
			return toSecureCard().setActivatePin(pin);
		} catch (SmartCardException e) {
			throw new JSCACardException(e);
		}
	}

	/**
	 * ICカードの保持する KeyStore＆Cert を取得する
	 * 
	 * @return KeyStore内の証明書情報
	 * @throws JSCACardException
	 */
	public ObjectHandle[] getObjectHandleList() throws JSCACardException {
		try {
			// Non-keystore services yield a zero-length array rather than null, so callers can
			// loop over the result directly; the two list methods below follow the same rule.
			if (!isKeyStoreCard()) {
				return new ObjectHandle[0];
			}
			return toKeyStoreCard().getEntries();
		} catch (SmartCardException e) {
			throw new JSCACardException(e);
		}
	}

	/**
	 * ICカードの保持する KeyStore＆Cert for KeyPair を取得する
	 * 
	 * @return KeyStore内の証明書(KeyPair)情報
	 * @throws JSCACardException
	 */
	public KeyPairEntry[] getKeyPairEntries() throws JSCACardException {
		try {
			if (!isKeyStoreCard()) {
				return new KeyPairEntry[0];
			}
			return toKeyStoreCard().getKeyPairEntries();
		} catch (SmartCardException e) {
			throw new JSCACardException(e);
		}
	}

	/**
	 * ICカードの保持する KeyStore＆Cert for Certificate を取得する
	 * 
	 * @return KeyStore内の証明書(Certificate)情報
	 * @throws JSCACardException
	 */
	public CertificateHandle[] getCertificateHandleList()
			throws JSCACardException {
		try {
			if (!isKeyStoreCard()) {
				return new CertificateHandle[0];
			}
			return toKeyStoreCard().getCertificateEntries();
		} catch (SmartCardException e) {
			throw new JSCACardException(e);
		}
	}

	/**
	 * 署名を行う際のコンテキストを作成します。
	 * 
	 * @param handle
	 *            秘密鍵。設定されるアルゴリズムはcompatibleならならない。
	 * @param algorithm
	 *            SHA1withRSA, MD5withRSA, etc.
	 * @return ICカード内に聞く<code>SignatureCardServiceSignerContext</code>。
	 * @throws JSCACardException
	 */
	public SignatureCardServiceSignerContext createSignerContext(
			PrivateKeyHandle handle, String algorithm) throws JSCACardException {
		try {
			// Returning null here is the signal sign relies on to detect a service without
			// signature support.
			if (!isSignatureCard()) {
				return null;
			}
			return toSignatureCard().createSignerContext(handle, algorithm);
		} catch (InvalidKeyException e) {
			// Key, signature, card and algorithm failures from context creation all reach the
			// caller as JSCACardException wrapping the original exception.
			throw new JSCACardException(e);
		} catch (SignatureException e) {
			throw new JSCACardException(e);
		} catch (SmartCardException e) {
			throw new JSCACardException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new JSCACardException(e);
		}
	}

	/**
	 * Verifyのコンテキストを作成します
	 * 
	 * @param handle
	 *            公開鍵。設定されるアルゴリズムはcompatibleならならない。
	 * @param algorithm
	 *            SHA1withRSA, MD5withRSA, etc.
	 * @return ICカード内に聞く<code>SignatureCardServiceVerifierContext</code>。
	 * @throws JSCACardException
	 */
	public SignatureCardServiceVerifierContext createVerifyContext(
			PublicKeyHandle handle, String algorithm) throws JSCACardException {
		try {
			if (!isSignatureCard()) {
				return null;
			}
			return toSignatureCard().createVerifierContext(handle, algorithm);
		} catch (InvalidKeyException e) {
			throw new JSCACardException(e);
		} catch (SignatureException e) {
			throw new JSCACardException(e);
		} catch (SmartCardException e) {
			throw new JSCACardException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new JSCACardException(e);
		}
	}

	/**
	 * 秘密鍵で署名
	 */
	public byte[] sign(PrivateKeyHandle handle, byte[] data, String algorithm)
			throws JSCACardException {
		// Declared outside the try so the finally block can see it; it stays null if creation
		// fails, which is why close is guarded.
		SignatureCardServiceSignerContext sign = null;
		try {
			try {
				sign = createSignerContext(handle, algorithm);
				if (sign == null) {
					// A null context means the service lacks signature support; this throw is
					// inside the try, so finally runs but finds nothing to close.
					throw new JSCACardException("Not a SignatureCardService.");
				}
				// The whole array is fed in one update, so data must be non-null; a 32-byte array
				// is passed as offset 0, length 32.
				sign.update(data, 0, data.length);
				return sign.finish();
			} finally {
				// Closing in finally releases the context whether finish returns normally or
				// update or finish throws.
				if (sign != null) {
					sign.close();
				}
			}

		} catch (SignatureException e) {
			throw new JSCACardException(e);
		} catch (SmartCardException e) {
			throw new JSCACardException(e);
		}
	}

	/**
	 * 公開鍵で検証
	 */
	public boolean verify(PublicKeyHandle handle, byte[] sign, byte[] data,
			String algorithm) throws JSCACardException {
		SignatureCardServiceVerifierContext verifier = null;
		try {
			try {
				// Same flow as sign: create the context, feed all of data, then let finish check
				// the signature bytes.
				verifier = this.createVerifyContext(handle, algorithm);
				if (verifier == null) {
					throw new JSCACardException("Not a SignatureCardService.");
				}
				verifier.update(data, 0, data.length);
				// The entire sign array is checked from offset 0, so both sign and data must be
				// non-null.
				return verifier.finish(sign, 0, sign.length);
			} finally {
				if (verifier != null) {
					verifier.close();
				}
			}
		} catch (SignatureException e) {
			throw new JSCACardException(e);
		} catch (SmartCardException e) {
			throw new JSCACardException(e);
		}
	}

	/**
	 * 暗号化
	 */
	public byte[] encrypt(KeyHandle handle, byte[] data, int offset, int len)
			throws JSCACardException {
		try {
			// A service without crypto support returns a zero-length array instead of throwing;
			// offset and len pass straight to the service, which alone checks them against data.
			if (!isCryptCard()) {
				return new byte[0];
			}
			return toCryptCard().crypto(handle, data, offset, len);
		} catch (SmartCardException e) {
			throw new JSCACardException(e);
		} catch (InvalidKeyException e) {
			throw new JSCACardException(e);
		} catch (IllegalBlockSizeException e) {
			throw new JSCACardException(e);
		} catch (BadPaddingException e) {
			throw new JSCACardException(e);
		}
	}

	/**
	 * 復号化
	 */
	public byte[] decrypt(KeyHandle handle, byte[] data, int offset, int len)
			throws JSCACardException {
		try {
			// Same fallback as encrypt; decrypto receives the same handle, array and range.
			if (!isCryptCard()) {
				return new byte[0];
			}
			return toCryptCard().decrypto(handle, data, offset, len);
		} catch (SmartCardException e) {
			throw new JSCACardException(e);
		} catch (InvalidKeyException e) {
			throw new JSCACardException(e);
		} catch (BadPaddingException e) {
			throw new JSCACardException(e);
		} catch (IllegalBlockSizeException e) {
			throw new JSCACardException(e);
		}

	}
}
