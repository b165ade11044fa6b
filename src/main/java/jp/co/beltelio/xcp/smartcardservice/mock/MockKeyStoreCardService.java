/*
 * Serves a fixed, in-memory set of object handles and key-pair entries as a key store, taking its
 * attributes and unique id from a wrapped SmartCardService. Each constructor leads to the
 * three-argument one, which copies the arrays it is given, so later changes to the caller's arrays
 * do not show through. Constructors that take KeyPair arrays turn each pair into a
 * MockKeyPairEntry whose id comes from a class-wide counter, so ids keep rising across instances
 * until setKeyPairID resets them.
 */
package jp.co.beltelio.xcp.smartcardservice.mock;

import java.security.KeyPair;
import java.util.ArrayList;

import jp.co.beltelio.xcp.smartcardservice.CardServiceAttributes;
import jp.co.beltelio.xcp.smartcardservice.CertificateHandle;
import jp.co.beltelio.xcp.smartcardservice.KeyPairEntry;
import jp.co.beltelio.xcp.smartcardservice.KeyStoreCardService;
import jp.co.beltelio.xcp.smartcardservice.ObjectHandle;
import jp.co.beltelio.xcp.smartcardservice.SmartCardException;
import jp.co.beltelio.xcp.smartcardservice.SmartCardService;
import jp.co.beltelio.xcp.tools.jscac.util.ClassUtil;

public class MockKeyStoreCardService implements KeyStoreCardService {
    private final SmartCardService smartcard;

    private final ObjectHandle[] entries;

    private final KeyPairEntry[] keyPairEntries;
    
    /**
     * Shared by all instances; each key-pair entry built by generateKeyPairEntries consumes one
     * value.
     */
    private static int id = 0;
    
    public MockKeyStoreCardService() {
        this(new MockSmartCardService());
    }
    
    public MockKeyStoreCardService(SmartCardService smartcard) {
        this(smartcard, new ObjectHandle[0], new KeyPairEntry[0]);
    }
    
    public MockKeyStoreCardService(ObjectHandle[] entries) {
        this(new MockSmartCardService(), entries, new KeyPairEntry[0]);
    }

    public MockKeyStoreCardService(SmartCardService smartcard, ObjectHandle[] entries) {
        this(smartcard, entries, new KeyPairEntry[0]);
    }

    public MockKeyStoreCardService(ObjectHandle[] entries, KeyPairEntry[] keyPairEntries) {
        this(new MockSmartCardService(), entries, keyPairEntries);
    }

    public MockKeyStoreCardService(SmartCardService smartcard, ObjectHandle[] entries, KeyPairEntry[] keyPairEntries) {
        this.smartcard = smartcard;
        // clone makes a shallow copy: the array belongs to this object, but the handles in it are
        // the caller's own objects.
        this.entries = (ObjectHandle[])entries.clone();
        this.keyPairEntries = (KeyPairEntry[])keyPairEntries.clone();
    }

    public MockKeyStoreCardService(ObjectHandle[] entries, KeyPair[] keyPairs) {
        this(new MockSmartCardService(), entries, generateKeyPairEntries(keyPairs));
    }

    public MockKeyStoreCardService(SmartCardService smartcard, ObjectHandle[] entries, KeyPair[] keyPairs) {
        this(smartcard, entries, generateKeyPairEntries(keyPairs));
    }

    public MockKeyStoreCardService(KeyPair[] keyPairs) {
        this(new MockSmartCardService(), new ObjectHandle[0], keyPairs);
    }

    public MockKeyStoreCardService(SmartCardService smartcard, KeyPair[] keyPairs) {
        this(smartcard, new ObjectHandle[0], keyPairs);
    }

    private static KeyPairEntry[] generateKeyPairEntries(KeyPair[] keyPairs) {
        KeyPairEntry[] entries = new KeyPairEntry[keyPairs.length];
        for (int i = 0; i < keyPairs.length; i++) {
            // The id is the counter's lowercase hex form before incrementing; with the counter at
            // 10, two pairs get ids a and b and leave the counter at 12.
            entries[i] = new MockKeyPairEntry(Integer.toHexString(id ++), keyPairs[i]);
        }
        return entries;
    }
    
    /**
     * Sets the id the next generated entry will receive, so that generated ids can be made
     * repeatable.
     */
    public static void setKeyPairID(int id) {
        MockKeyStoreCardService.id = id;
    }

    public ObjectHandle[] getEntries() throws SmartCardException {
        // Capacity is the plain entries plus two handles per key pair, which is exactly the final
        // size of the list.
        ArrayList list = new ArrayList(entries.length + keyPairEntries.length * 2);
        for (int i = 0; i < entries.length; i++) {
            list.add(entries[i]);
        }
        for (int i = 0; i < keyPairEntries.length; i++) {
            // A pair is listed by its certificate when it has one and by its public-key handle
            // otherwise, never both, followed by its private-key handle; two plain entries and one
            // pair without a certificate give four handles.
            if (keyPairEntries[i].getCertificate() != null) {
                list.add(keyPairEntries[i].getCertificate());
            } else {
                list.add(keyPairEntries[i].getPublic());
            }
            list.add(keyPairEntries[i].getPrivate());
        }
        return (ObjectHandle[])list.toArray(new ObjectHandle[list.size()]);
    }

    public CertificateHandle[] getCertificateEntries() throws SmartCardException {
        // Certificates come from plain entries selected by type and from key pairs that carry one;
        // pairs without a certificate add nothing.
        ArrayList list = new ArrayList(entries.length + keyPairEntries.length);
        for (int i = 0; i < entries.length; i++) {
			if (entries[i] instanceof CertificateHandle) {
				list.add(entries[i]);
			}
        }
        for (int i = 0; i < keyPairEntries.length; i++) {
			if (keyPairEntries[i].getCertificate() != null) {
				list.add(keyPairEntries[i].getCertificate());
			}
        }
        return (CertificateHandle[]) list.toArray(new CertificateHandle[list
				.size()]);
    }

	public KeyPairEntry[] getKeyPairEntries() throws SmartCardException {
		// Unlike the other list methods this returns the internal array itself, so writes by the
		// caller change what this store reports.
		return keyPairEntries;
	}

	public String getName() throws SmartCardException {
		return ClassUtil.getSimpleName(getClass());
	}

	public CardServiceAttributes getAttributes() throws SmartCardException {
		// Attributes and unique id come from the wrapped card service, not from the stored
		// entries.
		return smartcard.getAttributes();
	}

	public String getUniqueId() throws SmartCardException {
		return smartcard.getUniqueId();
	}
}
