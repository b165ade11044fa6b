/*
 * Provides one static entry point for smart-card work: it loads optional system properties at
 * class load, manages installed card modules through CardModuleRepository, and keeps a shared map
 * from each connected USB device to its CardTerminals. A caller first connects a USB device, then
 * lists readers and connects to one by name, which opens a Card, builds a SmartCardServiceFactory
 * from it and caches the first service on the returned CardReaderHandler. PIN checks, object
 * reads, key lookups and crypt all work through that cached service and translate card-layer
 * exceptions into JscAPIException codes. disconnect ends the session and clears the handler, so
 * the handler needs a fresh connect before further use.
 */
package jp.co.beltelio.xcp.jscapi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Properties;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import jp.co.beltelio.xcp.framework.moduleloader.CardModuleInfo;
import jp.co.beltelio.xcp.framework.moduleloader.CardModuleRepository;
import jp.co.beltelio.xcp.framework.moduleloader.CardModuleRepositoryException;
import jp.co.beltelio.xcp.jniusb.USBDeviceInfo;
import jp.co.beltelio.xcp.smartcardio.Card;
import jp.co.beltelio.xcp.smartcardio.CardException;
import jp.co.beltelio.xcp.smartcardio.CardNotPresentException;
import jp.co.beltelio.xcp.smartcardio.CardTerminal;
import jp.co.beltelio.xcp.smartcardio.CardTerminals;
import jp.co.beltelio.xcp.smartcardio.TerminalFactory;
import jp.co.beltelio.xcp.smartcardservice.BlockedSmartCardException;
import jp.co.beltelio.xcp.smartcardservice.CryptoCardService;
import jp.co.beltelio.xcp.smartcardservice.KeyPairEntry;
import jp.co.beltelio.xcp.smartcardservice.KeyStoreCardService;
import jp.co.beltelio.xcp.smartcardservice.ObjectHandle;
import jp.co.beltelio.xcp.smartcardservice.Pin;
import jp.co.beltelio.xcp.smartcardservice.PrivateKeyHandle;
import jp.co.beltelio.xcp.smartcardservice.SecureCardService;
import jp.co.beltelio.xcp.smartcardservice.SmartCardException;
import jp.co.beltelio.xcp.smartcardservice.SmartCardService;
import jp.co.beltelio.xcp.smartcardservice.SmartCardServiceFactory;

/**
 * JSCAの機能を提供するinterface的なクラス。
 * これにより公開範囲を制御する。
 *
 
 */
public class JscaEntrance
{
    /**
     * Card接続時のプロトコル
     */
    private static final String PROTOCOL = "*";

    /** CARD Statusに対してのビット定義 */
    private static final int SC_CARD_REMOVED = 0x01;
    /**
     * These bits are OR-ed into the int returned by getStatus; a successful call yields exactly
     * one of SC_CARD_REMOVED (0x01) or SC_CARD_INSERTED (0x02).
     */
    private static final int SC_CARD_INSERTED = 0x02;
    private static final int SC_CARD_MUTE = 0x40;

    /**
     * verifyPIN maps SC_USER_PIN to Pin.TYPE_USER_PIN and SC_ADMIN_PIN to Pin.TYPE_SO; any other
     * value is rejected with SC_INVALID_PARAMETER.
     */
    private static final int SC_USER_PIN = 0;
    private static final int SC_ADMIN_PIN = 1;
    /**
     * checkKeyType compares these codes against the private key type; they reuse the numbers of
     * the PIN codes, so each code means something only in the method that reads it.
     */
    private static final int SC_CRYPT_RSA1024 = 1;
    private static final int SC_CRYPT_RSA2048 = 2;
    /**
     * disconnect turns SC_RESET into disconnect(true) on the service factory and SC_LEAVE into
     * disconnect(false); any other mode is SC_INVALID_PARAMETER.
     */
    private static final int SC_RESET = 0;
    private static final int SC_LEAVE = 1;

    static {
    	// Runs once when the class is loaded, before any other static member is used, so
    	// properties from jsca.properties in the module repository directory are already in place
    	// for the first call.
    	File config = new File(CardModuleRepository.getPathOfRepository(), "jsca.properties");
    	if (config.exists()) {
	    	try {
				// The exists() check only skips loading when the file is absent; a failure to open
				// it still lands in the FileNotFoundException branch below.
				InputStream is = new FileInputStream(config);
				try {
					Properties p = new Properties();
					p.load(is);
					for (Iterator it = p.keySet().iterator(); it.hasNext();) {
						String key = (String) it.next();
						String value = p.getProperty(key);
						// Each entry overwrites any system property with the same key, so values
						// in the file win for every later System.getProperty reader in the
						// process.
						System.setProperty(key, value);
					}
				} finally {
					// Closing in finally releases the stream even when load throws; that
					// IOException is caught below and only printed, so class loading still
					// completes.
					is.close();
				}
			} catch (FileNotFoundException e) {
				System.err.println("WARNING: properties file not found: " + config);
				e.printStackTrace();
			} catch (IOException e) {
				System.err.println("WARNING: properties file not accessible: " + config);
				e.printStackTrace();
			}
    	}
    }

    /**
     * Selects the source in getTerminals: false uses the connected USB devices, true returns
     * mockTerminals.
     */
    private static boolean isTest = false;

    /**
     * Read only while isTest is true; testSetTerminals stores it and testInitialize(true) switches
     * it on.
     */
    private static CardTerminals mockTerminals = null;

    /**
     * Maps each USBDeviceInfo to the CardTerminals built for it; written by the synchronized
     * connect and disconnect methods and read by getTerminals.
     */
    private static HashMap connectedMap;

    static {
        connectedMap = new HashMap();
    }

    /**
     * <p>SmartCardServiceを自動的に取得する</p>
     *
     * @param aCRH CardReaderHandler
     * @return SmartCardService
     * @throws NoSuchAlgorithmException 利用できないSmartCardServiceFactoryをgetInstanceした場合
     * @throws SmartCardException IOに関しての例外
     * @throws JscAPIException Cardが無い場合の例外
     */
    private static SmartCardService getServiceAutomatically(
        final CardReaderHandler aCRH) throws
        NoSuchAlgorithmException, SmartCardException, JscAPIException
    {
        // The service is built only once per handler and reused until disconnect or
        // releaseCardAndService clears it.
        SmartCardService service = aCRH.getService();
        if (service == null) {
            Card card = aCRH.getCard();
            if (card == null) {
                // connect always fetches the card first, so a null card here means the handler was
                // never connected or was already released.
                throw new JscAPIException(JscAPIException.SC_INVALID_PARAMETER);
            }
            SmartCardServiceFactory factory =
                SmartCardServiceFactory.getInstance(card);
            // The factory is stored before its services are queried, so disconnect can still reach
            // factory.disconnect even when no service is found.
            aCRH.setServiceFactory(factory);
            SmartCardService[] services = factory.getSmartCardServices();
            //最初のサービスを選ぶ。
            if (services == null || services.length == 0) {
                //サービスがとれない場合、そのCardは使用できない。
            } else {
                // The first service wins; if none is offered, service stays null and the handler
                // has no service, so getCardName and getCardID return null and key-store calls
                // fail with SC_INVALID_PARAMETER.
                service = services[0];
                aCRH.setService(service);
            }
        }
        return service;
    }

    /**
     * <p>Cardを自動的に取得する</p>
     *
     * @param crh CardReaderHandler
     * @return Card
     * @throws CardException Cardへアクセスできない場合、何等かの理由において例外
     */
    private static Card getCardAutomatically(final CardReaderHandler crh)
        throws CardException
    {
        Card card = crh.getCard();
        if (card == null) {
            // Opens the card with the PROTOCOL wildcard and caches it on the handler, so repeated
            // calls reuse the same Card.
            card = crh.getTerminal().connect(PROTOCOL);
            crh.setCard(card);
        }
        return card;
    }

    /* ***********************************************************************************************
     *
     * utility method
     *
     */
    public static void testSetTerminals(CardTerminals terminals) {
        // Storing the terminals has no effect until testInitialize(true) sets isTest.
        mockTerminals = terminals;
    }

    public static CardTerminals getTerminals() throws CardException {
        // In test mode the stored terminals are returned as is, and this may be null if none were
        // set.
        if (isTest) {
            return mockTerminals;
        }
        // A new aggregate is built on every call from the current map values, so readers of every
        // connected USB device appear together and later connects or disconnects show up on the
        // next call.
        return new AggregatedCardTerminals(connectedMap.values());
    }

    public static void testInitialize(boolean test) {
        isTest = test;
    }

    /**
     * <p>終了処理（何もしない）</p>
     */
    public static void finish()
    {
        /* do nothing */
    }

    /**
     * <p> カードモジュールのインストール </p>
     *
     * @param filePath インストールするのカードサービスモジュールパス
     * @throws JscAPIException 失敗 SC_REPOSITORY_ERROR
     */
    public static void installCardModule(final String filePath)
        throws JscAPIException
    {
        try {
            final CardModuleRepository repository = new CardModuleRepository();
            // Any repository failure is wrapped as SC_REPOSITORY_ERROR with the original exception
            // kept as the cause.
            repository.installModule(new File(filePath));
        } catch(CardModuleRepositoryException e) {
            throw new JscAPIException(JscAPIException.SC_REPOSITORY_ERROR, e);
        }
    }

    /**
     * <p> カードモジュールのアンインストール </p>
     *
     * @param name アンインストールするカードサービスモジュールのモジュール名
     * @param vendor アンインストールするカードサービスモジュールのベンダー名
     * @param version アンインストールするカードサービスモジュールのバージョン情報
     * @throws JscAPIException 失敗 SC_REPOSITORY_ERROR
     */
    public static void uninstallCardModule(final String name,
                                           final String vendor,
                                           final double version)
        throws JscAPIException
    {
        try {
            // A module is identified by the name, vendor and version triple given here.
            final CardModuleInfo info =
                new CardModuleInfo(name, vendor, version);
            final CardModuleRepository repository = new CardModuleRepository();
            repository.uninstallModule(info);
        } catch(CardModuleRepositoryException e) {
            throw new JscAPIException(JscAPIException.SC_REPOSITORY_ERROR, e);
        }

    }

    /**
     * <p> カードモジュールの取得 </p>
     *
     * @return CardModuleInfo[] モジュール配列
     * @throws JscAPIException 失敗 SC_REPOSITORY_ERROR
     */
    public static CardModuleInfo[] listCardModule()
        throws JscAPIException
    {
        CardModuleInfo[] cards = null;
        try {
            final CardModuleRepository repository = new CardModuleRepository();
            // The repository's array is returned as it comes, without filtering or copying.
            cards = repository.listModules();
        } catch(CardModuleRepositoryException e) {
            throw new JscAPIException(JscAPIException.SC_REPOSITORY_ERROR, e);
        }
        return cards;
    }

    /**
     * CardTerminalのリストを取得する
     *
     * @return String[] カードリーダ名の一覧（Terminalsが無い場合は空配列）
     * @throws JscAPIException CardTerminalの一覧を取得できない場合 SC_REMOVED
     */
    public static String[] listReaders() throws JscAPIException
    {
        String[] readers = null;
        try {
            // getTerminals outside test mode always returns a new object, so null is only possible
            // in test mode with no terminals set; that case gives an empty array.
            if (getTerminals() == null) {
                readers = new String[0];
            } else {
                // Names are copied in list order; terminals "A" and "B" give {"A", "B"}.
                List terminals = getTerminals().list();
                readers = new String[terminals.size()];
                int i = 0;
                for (ListIterator it = terminals.listIterator();
                     it.hasNext();) {
                    readers[i++] = ((CardTerminal)it.next()).getName();
                }
            }
        } catch (CardException e) {
            // Any CardException while listing is reported as SC_REMOVED.
            throw new JscAPIException(
                JscAPIException.SC_REMOVED, e);
        }
        return readers;
    }

    /**
     * USBデバイスを接続する
     */
    public static synchronized void connectUSBDevice( USBDeviceInfo usbInfo, String protocol )
    throws JscAPIException {
        // Both the device and the protocol are required; either being null is
        // SC_INVALID_PARAMETER.
        if( usbInfo == null || protocol == null ) {
            throw new JscAPIException(JscAPIException.SC_INVALID_PARAMETER);
        }
        // 追加されるUSBデバイスのTerminalsが生成される
        try {
            // Connecting again with an equal USBDeviceInfo replaces that device's earlier
            // terminals in the map.
            TerminalFactory factory = TerminalFactory.getInstance(protocol, usbInfo);
            connectedMap.put(usbInfo, factory.terminals());
        } catch (NoSuchAlgorithmException e) {
            // A protocol that TerminalFactory cannot provide is reported as SC_INTERNAL_ERROR.
            throw new JscAPIException(JscAPIException.SC_INTERNAL_ERROR, e);
        }
    }

    /**
     * USBデバイスを切断する
     */
    public static synchronized void disconnectUSBDevice(
        USBDeviceInfo usbInfo ) throws JscAPIException {
        if (usbInfo == null) {
            throw new JscAPIException(JscAPIException.SC_INVALID_PARAMETER);
        }
        // Removing a device that is not in the map does nothing; handlers already connected
        // through it keep their own CardTerminal reference.
        connectedMap.remove(usbInfo);
    }

    /**
     * 接続された全てのHashMapを返す
     * @return HashMap ( USBDeviceInfo, CardTerminals )
     */
    public static synchronized HashMap getConnectedDevices() {
        // Returns the shared map itself rather than a copy, so later connects and disconnects show
        // through it.
        return connectedMap;
    }

    /**
     * <p>CardReaderに接続する</p>
     *
     * @param readerName カードリーダ名
     * @return CardReaderHandler
     * @throws JscAPIException 該当するカードリーダが無い場合、またはCardやSmartCardServiceを取得できない場合
     */
    public static CardReaderHandler connect(String readerName)
        throws JscAPIException
    {
        CardReaderHandler handler = null;
        // Drives cleanup: if the try block does not reach its end, finally releases whatever card
        // was opened on the handler.
        boolean success = false;
        try {
            CardTerminal selected = null;
            // Performs a linear search by exact name, and the first match wins; a null or unknown
            // readerName matches nothing and leads to SC_INVALID_PARAMETER.
            for (ListIterator i = getTerminals().list().listIterator();
                 i.hasNext();) {
                CardTerminal terminal = (CardTerminal) i.next();
                if (terminal.getName().equals(readerName)) {
                    selected = terminal;
                    break;
                }
            }
            if (selected == null) {
                throw new JscAPIException(JscAPIException.SC_INVALID_PARAMETER);
            }
            handler = new CardReaderHandler(selected);
            // The card must be opened before the service, because the service factory is built
            // from that card.
            getCardAutomatically(handler);
            getServiceAutomatically(handler);
            success = true;
        } catch (CardNotPresentException e) {
            // Setting success here keeps the finally block from releasing the handler while
            // SC_REMOVED is thrown.
            success = true;
            throw new JscAPIException(JscAPIException.SC_REMOVED, e);
        } catch (CardException e) {
            throw new JscAPIException(JscAPIException.SC_INVALID_CARD, e);
        } catch (NoSuchAlgorithmException e) {
            // internal error
            throw new JscAPIException(JscAPIException.SC_INTERNAL_ERROR, e);
        } catch (SmartCardException e) {
            throw new JscAPIException(JscAPIException.SC_INVALID_CARD, e);
        } finally {
            // handler is still null when the reader was not found; releaseCardAndService accepts
            // null and returns at once.
            if (!success) {
                // release the card that could not be used.
                releaseCardAndService(handler);
            }
        }
        // On return the handler holds an open card and possibly a null service when the card
        // offered none.
        return handler;
    }

    /**
     * <p>CardReaderから切断する</p>
     *
     * <p>SmartCardServiceFactoryを切断し、保持しているリソースを開放する。</p>
     *
     * @param handler CardReaderHandler
     * @param mode  RESET  	： CardのRESET<br>
     *              LEAVE	： リソースの開放のみ
     */
    public static void disconnect(CardReaderHandler handler,
        int mode) throws JscAPIException {
        try {
            // A handler with no card counts as already disconnected; the finally block still runs
            // and clears its remaining fields.
            if (handler.getCard() == null) {
                // it disconnected already.
                return;
            }
            switch (mode) {
                case SC_RESET:
                    handler.getServiceFactory().disconnect(true);
                    break;
                case SC_LEAVE:
                    handler.getServiceFactory().disconnect(false);
                    break;
                default:
                    throw new JscAPIException(
                        JscAPIException.SC_INVALID_PARAMETER);
            }
        } catch (SmartCardException e) {
            throw new JscAPIException(JscAPIException.SC_REMOVED, e);
        } finally {
            // Clearing happens on every path, including an invalid mode or a failing factory, so
            // the handler always needs a new connect afterwards.
            handler.setCard(null);
            handler.setService(null);
            handler.setServiceFactory(null);
        }
    }

    /**
     * <p>CardReaderから取得できるCard名を取得する</p>
     *
     * @return String Card名　SmartCardServiceが無い場合はnull
     * @throws JscAPIException
     */
    public static String getCardName(final CardReaderHandler handler)
        throws JscAPIException
    {
        // Stays null when the handler has no service, and that null is returned as the card name.
        String name = null;
        try {
            SmartCardService service = handler.getService();
            if (service != null) {
                name = service.getName();
            }
        } catch (SmartCardException e) {
            throw new JscAPIException(JscAPIException.SC_REMOVED, e);
        }
        return name;
    }

    /**
     * <p>カードリーダに接続されたCardの状態を取得する：</p>
     *
     * <table cellspacing="0" cellpadding="0" border="1">
     * <tr><td> 		  	</td><td>機能			</td></tr>
     * <tr><td> SC_CARD_REMOVED	</td><td>カードがない		</td></tr>
     * <tr><td> SC_CARD_INSERTED</td><td>カードがある		</td></tr>
     * </table>
     *
     *
     * @return int カードリーダに接続されたCardの状態
     * @throws JscAPIException カードリーダのI/O問題
     */
    public static int getStatus(CardReaderHandler handler)
        throws JscAPIException {
        // Starts at zero and gains exactly one presence bit when the terminal answers.
        int status = 0;
        try {
            if (handler.getTerminal().isCardPresent()) {
                status |= SC_CARD_INSERTED;
            } else {
                status |= SC_CARD_REMOVED;
            }
        } catch (CardException e) {
            status |= SC_CARD_MUTE;
            // On a terminal error the caller gets an SC_REMOVED exception and no status value.
            throw new JscAPIException(JscAPIException.SC_REMOVED, e);
        }
        return status;
    }

    /**
     * <p>Cardからオブジェクトデータを取得する</p>
     *
     * <p>PrivateKeyHandle（秘密鍵データの鍵）は除外される</p>
     *
     * @param crh CardReaderHandler
     * @param objectId 取得するオブジェクトのobjectId
     *
     * @return byte[] 取得されたByteデータ　見つからない場合は空配列
     * @throws JscAPIException SmartCardのIO周りで何らかの例外が発生した場合
     */
    public static byte[] readObject(final CardReaderHandler crh,
                                          final String objectId)
        throws JscAPIException
    {
        try {
            // Searching through listObjects means private key handles and unnamed handles are
            // never matched; the first handle whose objectId equals the argument supplies the
            // bytes.
            ObjectHandle[] handles = listObjects(crh);
            for (int i = 0; i < handles.length; i++) {
                if (handles[i].getObjectId().equals(objectId)) {
                    return handles[i].getBytes();
                }
            }
        } catch (SmartCardException scex) {
            //セキュリティが原因の例外だったら
            if(scex.wasSecurityReason()){
                // Security-related card failures map to SC_INVALID_AUTH; any other
                // SmartCardException maps to SC_INVALID_CARD.
                throw new JscAPIException(JscAPIException.SC_INVALID_AUTH, scex);
            }
            throw new JscAPIException(JscAPIException.SC_INVALID_CARD, scex);
        }
        // failed to found or illegal objectId
        return new byte[0];
    }

    /**
     * <p> KeyPairEntryのListをかえす </p>
     *
     * <p> SmartCardService が KeyStore に関するものでなければ JscAPIException がthrowされます． </p>
     *
     * @return : KeyPairEntry[] KeyPairEntry objects
     * @throws SmartCardException
     */
    private static KeyPairEntry[] listKeyPairEntries(final CardReaderHandler crh)
        throws SmartCardException, JscAPIException {
        KeyPairEntry[] keys = null;
        // Key pairs exist only on a KeyStoreCardService; any other service, or none, is
        // SC_INVALID_PARAMETER.
        SmartCardService service = crh.getService();
        if (service instanceof KeyStoreCardService) {
            keys = ((KeyStoreCardService)service).getKeyPairEntries();
        } else {
            throw new JscAPIException(JscAPIException.SC_INVALID_PARAMETER);
        }
        return keys;
    }

    /**
     * <p>Card上のObjectHandleの一覧を取得する</p>
     *
     * <p>PrivateKeyHandleと名前を持たないObjectHandleは除外される</p>
     *
     *
     *
     * @param crh CardReaderHandler
     * @return ObjectHandle[] 取得されたObjectHandle
     */
    public static ObjectHandle[] listObjects(final CardReaderHandler crh)
        throws JscAPIException
    {
        ObjectHandle[] handles = null;
        try {
            SmartCardService service = crh.getService();
            // A null service also fails this instanceof test, so a handler without a service gets
            // SC_INVALID_PARAMETER.
            if (!(service instanceof KeyStoreCardService)) {
                throw new JscAPIException(JscAPIException.SC_INVALID_PARAMETER);
            }
            // Entries are filtered into a new list; for example a private key, a certificate named
            // "sign" and an entry with an empty name give an array holding only the certificate.
            handles = ((KeyStoreCardService)service).getEntries();
            List list = new ArrayList(handles.length);
            for (int i = 0; i < handles.length; i++) {
                // filter the secret key
                if (handles[i] instanceof PrivateKeyHandle) {
                    continue;
                }
                String name = handles[i].getName();
                if (name == null || name.length() == 0) {
                    // illegal Id
                    continue;
                }
                list.add(handles[i]);
            }

            // Converts the filtered list back into an exactly sized ObjectHandle array, which is
            // empty when every entry was filtered out.
            handles = (ObjectHandle[])list.toArray(new ObjectHandle[list.size()]);
        } catch (SmartCardException ex) {
            // Card failures while reading entries or names are reported as SC_REMOVED.
            throw new JscAPIException(JscAPIException.SC_REMOVED, ex);
        }

        return handles;
    }

    /**
     * <p> KeyPair から CertificateHandle と PublicKeyHandle をみる</p>
     *
     * @param pair 取得先のKeyPairEntry
     * @return ObjectHandle CertificateHandle を優先し、無い場合は
     *         PublicKeyHandle を返す。
     * @throws SmartCardException
     */
    private static ObjectHandle selectObjectHandle(KeyPairEntry pair)
        throws SmartCardException {
        // A null pair gives null; otherwise the certificate is preferred and the public key is the
        // fallback.
        if (pair == null) {
            return null;
        }
        ObjectHandle handle = pair.getCertificate();
        if (handle == null) {
            handle = pair.getPublic();
        }
        return handle;
    }

    /**
     * <p>PINを検証する</p>
     *
     * @param handler CardReaderHandler
     * @param pinType SC_USER_PIN : ユーザPIN<br>
     *                SC_ADMIN_PIN : 管理者PIN
     * @param pinValue PIN
     * @throws JscAPIException PINが正しくない場合 SC_INVALID_PIN、ロックされている場合 SC_BLOCKED
     */
    public static void verifyPIN(final CardReaderHandler handler,
                                 final int pinType,
                                 final byte[] pinValue)
        throws JscAPIException
    {
        try {
            SmartCardService service = handler.getService();
            // PIN checks need a SecureCardService; other services, or none, give SC_INVALID_CARD
            // rather than SC_INVALID_PARAMETER.
            if (!(service instanceof SecureCardService)) {
                throw new JscAPIException(JscAPIException.SC_INVALID_CARD);
            }
            SecureCardService secureService = (SecureCardService) service;
            Pin.Type type;
            switch (pinType) {
                case SC_USER_PIN:
                    type = Pin.TYPE_USER_PIN;
                    break;
                case SC_ADMIN_PIN:
                    type = Pin.TYPE_SO;
                    break;
                default:
                    throw new JscAPIException(
                        JscAPIException.SC_INVALID_PARAMETER);
            }
            // A false return means the PIN was refused and becomes SC_INVALID_PIN.
            if (!secureService.setActivatePin(new Pin(type, pinValue))) {
                throw new JscAPIException(JscAPIException.SC_INVALID_PIN);
            }
        } catch (SmartCardException e) {
            // A blocked PIN surfaces as BlockedSmartCardException and becomes SC_BLOCKED; any
            // other card failure becomes SC_INVALID_CARD.
            if (e instanceof BlockedSmartCardException) {
                throw new JscAPIException(JscAPIException.SC_BLOCKED, e);
            }
            throw new JscAPIException(JscAPIException.SC_INVALID_CARD, e);
        }
    }

    /**
     * <p>Cardに対して暗号化を行う</p>
     *
     * <p>暗号化には、ObjectIDが必要</p>
     *
     * @param crh CardReaderHandler
     * @param objectId 証明書または公開鍵のobjectId
     * @param keyType	SC_CRYPT_RSA1024	: RSA 1024Bit <br>
     *                  SC_CRYPT_RSA2048 	: RSA 2048Bit
     * @param cryptText 暗号化前のテキスト
     * @return byte[] 暗号化されたバイト
     * @throws JscAPIException 鍵が見つからない場合、鍵の種類が一致しない場合など
     */
    public static byte[] crypt(final CardReaderHandler crh,
                               final String objectId,
                               final int keyType,
                               final byte[] cryptText)
        throws  JscAPIException
    {
        byte[] encrypted = null;
        try {
            // The pair is found by the objectId of its certificate or public key, but the
            // operation below runs with that pair's private key.
            KeyPairEntry pair = getKeyPairEntry(crh, objectId);
            if (pair == null) {
                throw new JscAPIException(JscAPIException.SC_INVALID_PARAMETER);
            }
            SmartCardService service = crh.getService();
            // getKeyPairEntry already required a KeyStoreCardService; the same service must also
            // implement CryptoCardService.
            if (!(service instanceof CryptoCardService)) {
                throw new JscAPIException(JscAPIException.SC_INVALID_PARAMETER);
            }
            CryptoCardService cryptor = (CryptoCardService) service;
            // The requested key size must match the private key's own type, or the call fails
            // before reaching the card.
            if (!checkKeyType(pair, keyType)) {
                // specified wrong KeyType.
                throw new JscAPIException(JscAPIException.SC_INVALID_PARAMETER);
            }
            // The whole input is processed, from offset 0 through cryptText.length.
            encrypted = cryptor.crypto(
                    pair.getPrivate(),
                    cryptText,
                    0,
                    cryptText.length
            );
        } catch (InvalidKeyException e) {
            // Key, block-size and padding errors from the card service all map to
            // SC_INVALID_PARAMETER.
            throw new JscAPIException(JscAPIException.SC_INVALID_PARAMETER, e);
        } catch (IllegalBlockSizeException e) {
            throw new JscAPIException(JscAPIException.SC_INVALID_PARAMETER, e);
        } catch (BadPaddingException e) {
            throw new JscAPIException(JscAPIException.SC_INVALID_PARAMETER, e);
        } catch (SmartCardException e) {
            //セキュリティが原因の例外だったら
            if(e.wasSecurityReason()){
                // Security failures map to SC_INVALID_AUTH, and other card failures to
                // SC_INVALID_PARAMETER.
                throw new JscAPIException(JscAPIException.SC_INVALID_AUTH, e);
            }
            throw new JscAPIException(JscAPIException.SC_INVALID_PARAMETER, e);
        }

        return encrypted;
    }

    private static boolean checkKeyType(final KeyPairEntry pair,
                                        final int keyType)
            throws SmartCardException {
        // Example: keyType SC_CRYPT_RSA2048 with a private key of type KEY_RSA1024 returns false;
        // an unknown keyType also returns false.
        final int type = pair.getPrivate().getType();
        switch (keyType) {
            case SC_CRYPT_RSA1024 :
                return type == ObjectHandle.KEY_RSA1024;
            case SC_CRYPT_RSA2048 :
                return type == ObjectHandle.KEY_RSA2048;
            default :
                /* not match */
                break;
        }
        return false;
    }

    private static KeyPairEntry getKeyPairEntry(final CardReaderHandler crh,
                                                final String objectId)
            throws SmartCardException, JscAPIException {
        // Pairs are scanned in card order, testing each pair's certificate objectId before its
        // public key, and the first match is returned; null means no pair matched.
        KeyPairEntry[] keys = listKeyPairEntries(crh);
        for (int i = 0; i < keys.length; i++) {
            KeyPairEntry pair = keys[i];
            // check objectId of the Certificate, then the PublicKey
            ObjectHandle handle = pair.getCertificate();
            if (handle != null && handle.getObjectId().equals(objectId)) {
                return pair;
            }
            handle = pair.getPublic();
            if (handle != null && handle.getObjectId().equals(objectId)) {
                return pair;
            }
        }
        return null;
    }

    /**
     * <p> カードのシリアルを含んでいるCardIDを取得する </p>
     *
     * @param handler CardReaderHandler
     * @return String CardID　SmartCardServiceが無い場合はnull
     * @throws JscAPIException CardIDの取得に失敗した場合
     */
    public static String getCardID(final CardReaderHandler handler)
            throws JscAPIException {
        try {
            final SmartCardService service = handler.getService();
            // A handler without a service gives null rather than an exception.
            if (service == null) {
                return null;
            }
            return service.getUniqueId();
        } catch (SmartCardException e) {
            throw new JscAPIException(JscAPIException.SC_REMOVED, e);
        }
    }

    /**
     * <p>Cardとその他のリソースを解放する</p>
     *
     * @param handler CardReaderHandler
     */
    private static void releaseCardAndService(
            final CardReaderHandler handler) {
        // connect passes null when the reader was not found, so null must be accepted.
        if (handler == null) {
            return;
        }
        // Service and factory are only dropped here and factory.disconnect is not called; the card
        // itself is disconnected with reset below.
        if (handler.getService() != null) {
            handler.setService(null);
            handler.setServiceFactory(null);
        }
        final Card card = handler.getCard();
        if (card != null) {
            try {
                // A CardException is ignored so cleanup continues and the card reference is still
                // cleared.
                card.disconnect(true);
            } catch (CardException e) {
                // ignore
            }
            handler.setCard(null);
        }
    }
}
