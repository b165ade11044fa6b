/*
 * Presents an in-memory public key as a public key handle under a caller-chosen object id, and
 * reads its bytes, name and type from the wrapped key on each call.
 */
package jp.co.beltelio.xcp.smartcardservice.mock;

import java.security.Key;
import java.security.PublicKey;
import java.security.interfaces.RSAKey;

import jp.co.beltelio.xcp.smartcardservice.PublicKeyHandle;
import jp.co.beltelio.xcp.smartcardservice.SmartCardException;
import jp.co.beltelio.xcp.tools.jscac.util.ClassUtil;

class MockPublicKeyHandle implements PublicKeyHandle {
	private final PublicKey publicKey;
	private final String id;
	
	public MockPublicKeyHandle(String id, PublicKey publicKey) {
		this.id = id;
		this.publicKey = publicKey;
	}
	
	public PublicKey getPublicKey() {
		return this.publicKey;
	}

	public Key getKey() {
		return getPublicKey();
	}

	public byte[] getBytes() throws SmartCardException {
		return getPublicKey().getEncoded();
	}

	public String getName() {
		// As with the private key handle, the name's text comes from the key's own toString.
		return ClassUtil.getSimpleName(getClass()) + ":" + publicKey;
	}

	public String getObjectId() {
		return id;
	}

    /**
     * Type follows the modulus bit length: 2048 maps to KEY_RSA2048, and 1024 and every other
     * length map to KEY_RSA1024. A key that is not an RSAKey is reported as OBJECT_DATA.
     */
    public int getType() {
        if (publicKey instanceof RSAKey) {
            int size = ((RSAKey)publicKey).getModulus().bitLength();
            if (size == 1024) {
                return KEY_RSA1024;
            } else if (size == 2048) {
                return KEY_RSA2048;
            } else {
                return KEY_RSA1024;
            }
        } else {
            return OBJECT_DATA;
        }
    }
}
