/*
 * Shared test fixture: a lazily created singleton that builds one cached RSA key pair, four
 * services, three mock cards and three terminals, each terminal holding the card of the same
 * index. Instance fields initialize in declaration order, and each initializer reads the one
 * before it, so reordering them would make createCards or createDefaultTerminals read a null
 * array. Key pairs and handle ids live in static fields that outlive forgetInstance.
 */
package jp.co.beltelio.xcp.smartcardservice.mock;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import jp.co.beltelio.xcp.smartcardio.CardException;
import jp.co.beltelio.xcp.smartcardio.TerminalFactory;
import jp.co.beltelio.xcp.smartcardio.mock.MockCard;
import jp.co.beltelio.xcp.smartcardio.mock.MockCardTerminal;
import jp.co.beltelio.xcp.smartcardio.mock.MockCardTerminals;
import jp.co.beltelio.xcp.smartcardio.mock.MockTerminalFactoryProvider;
import jp.co.beltelio.xcp.smartcardservice.ObjectHandle;
import jp.co.beltelio.xcp.smartcardservice.SmartCardService;

public class MockUtility {
	
	// singleton
	private static MockUtility instance = null;
	
	// data
	private final KeyPair[] keys = generateRSAKeyPairs(1);
	private final SmartCardService[] defaultServices = createServices();
	private final MockCard[] defaultCards = createCards();
	private final MockCardTerminals defaultTerminals = createDefaultTerminals();

	
	/**
	 * @return singleton instance.
	 */
	public static MockUtility getInstance() {
		if ( instance == null ) {
			instance = new MockUtility();
		}
		return instance;
	}

	private MockUtility() {}
	
	/**
	 * Service 0 builds its own smart card and key store from keys, while services 1 to 3 share
	 * mockKeyStore1, so card 0 and card 2 hold different key store objects.
	 */
	private SmartCardService[] createServices() {
		MockKeyStoreCardService mockKeyStore1 = new MockKeyStoreCardService(keys);
		return new SmartCardService[] {
			MockUltimateSmartCardService.getInstance(keys),
			mockKeyStore1,
			new MockSignatureCardService(mockKeyStore1),
			new MockCryptoCardService(mockKeyStore1),
		};		
	}
	
	private MockCard[] createCards() {
		return new MockCard[] {
			createCardType0(),
			createCardType1(),
			createCardType2(),
		};
	}
	
	private MockCard createCardType0() {
		return new MockCard(new SmartCardService[] {
			defaultServices[0]
		});
	}
	
	private MockCard createCardType1() {
		// Card 1 carries an empty service array.
		return new MockCard(new SmartCardService[] {
				
		});
	}

	private MockCard createCardType2() {
		return new MockCard(new SmartCardService[] {
			defaultServices[1], defaultServices[2], defaultServices[3]
		});
	}	
	
	private MockCardTerminals createDefaultTerminals() {
		MockCardTerminal[] terminals = new MockCardTerminal[] {
				new MockCardTerminal("MockTerminal-00"), //$NON-NLS-1$
				new MockCardTerminal("MockTerminal-01"), //$NON-NLS-1$
				new MockCardTerminal("MockTerminal-02"), //$NON-NLS-1$
			};
		// Terminal i gets default card i, so getDefaultTerminal(1) holds the card with no
		// services.
		terminals[0].presentCard(getDefaultCard(0));
		terminals[1].presentCard(getDefaultCard(1));
		terminals[2].presentCard(getDefaultCard(2));
		return new MockCardTerminals(terminals);
	}	
	
	
	/**
	 * @return {@link TerminalFactory}
	 */
	public TerminalFactory getMockTerminalFactory() throws NoSuchAlgorithmException {
		return getMockTerminalFactory(getDefaultTerminals());
	}
	
	public TerminalFactory getMockTerminalFactory(MockCardTerminals terminals) throws NoSuchAlgorithmException {
		return TerminalFactory.getInstance(
				MockTerminalFactoryProvider.TYPE, terminals, new MockTerminalFactoryProvider());
	}
	
	/**
	 * @return {@link MockCardTerminal}
	 */
	public MockCardTerminal getDefaultTerminal(int index) throws CardException {
		// Indexes 0 to 2 match the default terminals; the cast relies on the list holding only the
		// MockCardTerminal objects built above.
		return (MockCardTerminal)defaultTerminals.list().get(index);
	}
	
	/**
	 * @return {@link MockCardTerminal}s
	 */
	public MockCardTerminals getDefaultTerminals() {
		return defaultTerminals;
	}
	
	/**
	 * @return {@link MockCard}
	 */
	public MockCard getDefaultCard(int index) {
		// Valid indexes are 0 to 2; any other index throws ArrayIndexOutOfBoundsException.
		return defaultCards[index];
	}
	
	/**
	 * @return {@link SmartCardService}
	 */
	public SmartCardService getDefaultCardService(int index) {
		// Valid indexes are 0 to 3, in the order set by createServices.
		return defaultServices[index];
	}
	
	private static KeyPair keyPairCache = null;
	
	private static int nextId = 0;
	
	/**
	 * Every slot receives the same cached pair, so generateRSAKeyPairs(3) returns three references
	 * to one KeyPair.
	 */
	public static KeyPair[] generateRSAKeyPairs(int size) {
		KeyPair[] ret = new KeyPair[size];
		for ( int i = 0; i < ret.length; i++ ) {
			ret[i] = generateRSAKeyPair();
		}
		return ret;
	}
	
	/**
	 * キャッシュされた RSA キーペアを返す。
	 */
	private static KeyPair generateRSAKeyPair() {
		KeyPair ret = null;
		try {
			ret = generateKeyPairWithCache("RSA");
		} catch (NoSuchAlgorithmException e) {
			// On a missing algorithm the trace is printed and null goes into the caller's array
			// slot.
			e.printStackTrace();
		}
		return ret;
	}	
	
	/**
	 * 一度生成した鍵を保持する。
	 */
	public static KeyPair generateKeyPairWithCache(String alg) throws NoSuchAlgorithmException {
		// The cache ignores alg after the first call: a later request for another algorithm gets
		// the first pair back.
		if ( keyPairCache == null ) {
			System.out.print("begin genrate keyPair ... "); //$NON-NLS-1$
			long time = System.currentTimeMillis();
			keyPairCache = generateKeyPair(alg);
			long etime = System.currentTimeMillis() - time;
			System.out.println("Done (" + etime + "ms)"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return keyPairCache;
	}
	
	private static KeyPair generateKeyPair(String alg) throws NoSuchAlgorithmException {
		KeyPairGenerator g = KeyPairGenerator.getInstance(alg);
		// Key size is fixed at 512 bits for every algorithm requested.
		g.initialize(512, new SecureRandom());
		return g.generateKeyPair();
	}
	
	/**
	 * @return key pair objects.
	 * @see KeyPairEntry
	 */
	public static ObjectHandle[] createKeyPairObjects(KeyPair keys) {
		// Ids are lowercase hex of a shared counter, for example 9, then a, then b, and both
		// halves of one pair share an id.
		String id = Integer.toHexString(nextId++);
		return new ObjectHandle[] {
			new MockPrivateKeyHandle(id, keys.getPrivate()),
			new MockPublicKeyHandle(id, keys.getPublic()),
		};
	}

	/**
	 * @return key pair objects.
	 * @see KeyPairEntry
	 */
	public static ObjectHandle[] createKeyPairObjects(KeyPair[] keys) {
		// Pair i lands at slots 2i (private) and 2i+1 (public); two pairs give four handles with
		// two consecutive ids.
		ObjectHandle[] ret = new ObjectHandle[keys.length * 2];
		
		for ( int i = 0; i < keys.length; i++ ) {
			String id = Integer.toHexString(nextId++);
			ret[i * 2] = new MockPrivateKeyHandle(id, keys[i].getPrivate());
			ret[i * 2 + 1] = new MockPublicKeyHandle(id, keys[i].getPublic());			
		}
		
		return ret;
	}	
	
	/**
	 * Only the singleton is dropped; the static key cache and nextId keep their values.
	 */
	public static void forgetInstance() {
		instance = null;
	}
}
