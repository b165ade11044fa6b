/*
 * Adds constructors to DefaultKeyPairEntry, one of which wraps a JCE KeyPair in mock handles so
 * both halves share a single id.
 */
package jp.co.beltelio.xcp.smartcardservice.mock;

import java.security.KeyPair;

import jp.co.beltelio.xcp.smartcardservice.CertificateHandle;
import jp.co.beltelio.xcp.smartcardservice.DefaultKeyPairEntry;
import jp.co.beltelio.xcp.smartcardservice.KeyPairEntry;
import jp.co.beltelio.xcp.smartcardservice.PrivateKeyHandle;
import jp.co.beltelio.xcp.smartcardservice.PublicKeyHandle;

public class MockKeyPairEntry extends DefaultKeyPairEntry implements KeyPairEntry {
	public MockKeyPairEntry(PublicKeyHandle publicKeyHandle, PrivateKeyHandle privateKeyHandle) {
		super(publicKeyHandle, privateKeyHandle);
	}
	
	public MockKeyPairEntry(CertificateHandle certificateHandle, PrivateKeyHandle privateKeyHandle) {
		super(certificateHandle, privateKeyHandle);
	}

	/**
	 * Both keys get the same id, so the public and private handles of one entry can be matched by
	 * that id.
	 */
	public MockKeyPairEntry(String id, KeyPair keyPair) {
		this(new MockPublicKeyHandle(id, keyPair.getPublic()), new MockPrivateKeyHandle(id, keyPair.getPrivate()));
	}
}
