/*
 * Presents an in-memory private key as a private key handle under a caller-chosen object id, and
 * reads its bytes, name and type from the wrapped key when asked.
 */
package jp.co.beltelio.xcp.smartcardservice.mock;

import java.security.Key;
import java.security.PrivateKey;
import java.security.interfaces.RSAKey;

import jp.co.beltelio.xcp.smartcardservice.PrivateKeyHandle;
import jp.co.beltelio.xcp.smartcardservice.SmartCardException;
import jp.co.beltelio.xcp.tools.jscac.util.ClassUtil;

class MockPrivateKeyHandle implements PrivateKeyHandle {
	private final PrivateKey privateKey;
	private final String id;
	
	public MockPrivateKeyHandle(String id, PrivateKey privateKey) {
		this.id = id;
		this.privateKey = privateKey;
	}
	
	public PrivateKey getPrivateKey() {
		return this.privateKey;
	}

	public Key getKey() {
		return getPrivateKey();
	}

	public byte[] getBytes() throws SmartCardException {
		return getPrivateKey().getEncoded();
	}

	public String getName() {
		// The name appends the key's own toString, so its text depends on the key implementation.
		return ClassUtil.getSimpleName(getClass()) + ":" + privateKey;
	}

	public String getObjectId() {
		return id;
	}

    /**
     * Reports the RSA variant by modulus bit length: 2048 gives KEY_RSA2048, while 1024 and any
     * other length, such as 4096, give KEY_RSA1024. A key that is not an RSAKey reports
     * OBJECT_DATA.
     */
    public int getType() {
        if (privateKey instanceof RSAKey) {
            int size = ((RSAKey)privateKey).getModulus().bitLength();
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
