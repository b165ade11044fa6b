/*
 * Runs a polling loop, on whatever thread calls run(), that turns USB attach and detach events
 * into reader and card bookkeeping and sends each change to the registered listeners as a
 * HotplugEvent. Each pass waits on the event source for at most pollingInterval and matches
 * attachedReaders against JscaEntrance.listReaders(). It then polls every known reader: one with
 * an entry in attachedCardHandlers is checked for card removal, and the others are probed for a
 * newly inserted card. Both synchronized maps are keyed by reader name and are read by the public
 * query methods while the loop changes them. The loop repeats until stopHotPlug() sets the
 * volatile status to STOP.
 */
package jp.co.beltelio.xcp.hotplugd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import jp.co.beltelio.xcp.hotplugd.driverinfo.MockUSBDriverRegistry;
import jp.co.beltelio.xcp.hotplugd.driverinfo.USBDriverInfo;
import jp.co.beltelio.xcp.hotplugd.driverinfo.USBDriverInfoRepository;
import jp.co.beltelio.xcp.jniusb.JNIUSBException;
import jp.co.beltelio.xcp.jscapi.CardReaderHandler;
import jp.co.beltelio.xcp.jscapi.JscAPIException;
import jp.co.beltelio.xcp.jscapi.JscaEntrance;
import jp.co.beltelio.xcp.smartcardio.CardException;
import jp.co.beltelio.xcp.smartcardio.CardTerminal;
import jp.co.beltelio.xcp.smartcardservice.AuthCardService;
import jp.co.beltelio.xcp.smartcardservice.AuthInfo;
import jp.co.beltelio.xcp.smartcardservice.CryptoCardService;
import jp.co.beltelio.xcp.smartcardservice.SecureCardService;
import jp.co.beltelio.xcp.smartcardservice.SignatureCardService;
import jp.co.beltelio.xcp.smartcardservice.SmartCardException;
import jp.co.beltelio.xcp.smartcardservice.SmartCardService;

public class Hotplug implements Runnable {

	private static final Logger logger = Logger.getLogger(Hotplug.class.getName());
		
	/**
	 * Passed as the timeout to eventSource.poll on every pass, so it bounds how long a pass can
	 * wait before card polling runs.
	 */
	private long pollingInterval;
	private static final long DEFAULT_POLLING_INTERVAL = 100;
	
	/**
	 * Volatile so that a stopHotPlug() call from another thread is seen by the loop condition in
	 * run().
	 */
	private volatile Status status = Status.STOP;
	private UsbEventSource eventSource;	
	
	/**
	 * Maps the reader names reported by JscaEntrance.listReaders to Reader objects, which supply
	 * type, vendor id and product id for every event built later.
	 */
	private Map/*<String:Reader>*/ attachedReaders = Collections.synchronizedMap(new HashMap());
	/**
	 * Holds the open handler of each reader whose card is connected; pollingReaders uses the
	 * presence of a key to choose between stateConnected and stateTryConnect.
	 */
	private Map/*<String:CardReaderHandler>*/ attachedCardHandlers = Collections.synchronizedMap(new HashMap());
			
	/**
	 * Guarded by synchronizing on the list itself; fireEvent copies it under that lock, so
	 * listeners may be added or removed while an event is being delivered.
	 */
	private List listeners = new ArrayList();
	private USBDriverInfoRepository driverInfoRepository;	
	
	public Hotplug () {
		this(DEFAULT_POLLING_INTERVAL);
	}
	
	public Hotplug (long pollingInterval) {
		this(pollingInterval, false);
	}
	
	
	/**
	 * The single doesMock flag picks both the event source and the driver registry, so a mock
	 * event source is always paired with a mock registry.
	 */
	public Hotplug (long pollingInterval, boolean doesMock) {
		eventSource = doesMock?(new MockUsbEventSource()):(new TentativeJNIUsbEventSource());
		driverInfoRepository = (doesMock?new USBDriverInfoRepository(new MockUSBDriverRegistry()):USBDriverInfoRepository.getInstance());
		this.pollingInterval = pollingInterval;
	}
	
	USBDriverInfoRepository getDriverInfoRepository() {
		return driverInfoRepository;
	}
	
	public void addEventListener(HotplugEventListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}
		
	/**
	 * readerName must already be in attachedReaders. The handler is stored only after the event
	 * has fired, so if getCardInformation throws, nothing is stored and stateTryConnect closes the
	 * handler.
	 */
	private void attachedCard(CardReaderHandler handler,  String readerName) throws JscAPIException {	
		Reader reader = (Reader)attachedReaders.get(readerName);
		CardInformation cardInformation = getCardInformation(handler, reader.getType());	
		
		ReaderInformation readerInformation = 
			new ReaderInformation(ReaderStatus.CONNECTED, reader.getType(), reader.getIdVendor(), reader.getIdProduct(), readerName);
		
		fireEvent(new HotplugEvent(readerInformation, cardInformation));
		
		attachedCardHandlers.put(readerName, handler);
	}
	
	/**
	 * The driver info found for the descriptor decides the ReaderType, and a card connection is
	 * tried at once. With no card, getCardInformation returns an empty CardInformation and a
	 * CONNECTED event still fires. With any other JscAPIException, the error is logged, no event
	 * fires, and the reader is still recorded.
	 */
	private void attachReader(UsbDeviceDescriptor descriptor, UsbBus bus, String name) {
		long idVendor = descriptor.getIdVendor();
		long idProduct = descriptor.getIdProduct();
		USBDriverInfo driverInfo = driverInfoRepository.getDriver(descriptor);
		
		Reader reader = new Reader(descriptor, bus, ReaderType.createReaderType(driverInfo.getTerminalType()));
		try {
			CardInformation cardInformation = getCardInformation(name, reader.getType());
			ReaderInformation readerInformation = 
				new ReaderInformation(ReaderStatus.CONNECTED, reader.getType(), idVendor, idProduct, name);
			fireEvent(new HotplugEvent(readerInformation, cardInformation));
		} catch (JscAPIException e) {
			e.printStackTrace();
			logger.warning(e.getMessage());
		}
		logger.info("Reader attached:" + name);
		// Recorded last; getCardInformation may already have stored a handler under the same name
		// before this put.
		attachedReaders.put(name, reader);
	}
	
	/**
	 * Clears both maps without closing any stored handler and without firing events.
	 */
	public void clearInternalState(){
		attachedCardHandlers.clear();
		attachedReaders.clear();
	}
	
	/**
	 * The handler is removed from the map before it is disconnected. isFire is false when called
	 * from detachReader, so that path sends only the reader's DISCONNECTED event. The fired event
	 * keeps the reader CONNECTED and reports the card REMOVED with an empty id.
	 */
	private void detachedCard(String readerName, boolean isFire) {
		Reader reader = (Reader)attachedReaders.get(readerName);
		CardReaderHandler handler = (CardReaderHandler)attachedCardHandlers.get(readerName);
		
		attachedCardHandlers.remove(readerName);
		disconnect(handler);
		
		if(isFire) {
			ReaderInformation readerInformation = 
				new ReaderInformation(ReaderStatus.CONNECTED, reader.getType(), reader.getIdVendor(), reader.getIdProduct(), readerName);
			CardInformation cardInformation = 
				new CardInformation(CardStatus.REMOVED, CardCapability.CARD_CAPABILITY_PKI, "", AuthInfoType.NONE, 
									FormatType.UNKNOWN, new byte[0], null);
			fireEvent(new HotplugEvent(readerInformation, cardInformation));
		}
	}
	
	private void detachReader(String readerName) {
		//You cannot remove reader, when its card is remained.
		//Emulate event: removing card after detaching reader  
		Reader reader = (Reader)attachedReaders.get(readerName);
		CardReaderHandler handler = (CardReaderHandler)attachedCardHandlers.get(readerName);
		
		if(handler != null) {
			detachedCard(readerName, false);
		}
		
		// Removed before the event fires, so a listener calling getAttachedReaders no longer sees
		// this name.
		attachedReaders.remove(readerName);
		ReaderInformation readerInformation = 
			new ReaderInformation(ReaderStatus.DISCONNECTED, reader.getType(), reader.getIdVendor(), reader.getIdProduct(), readerName);
		CardInformation cardInformation = new CardInformation();
		
		logger.info("Reader removed:" + readerName);
		fireEvent(new HotplugEvent(readerInformation, cardInformation));
	}
	
	private void fireEvent(HotplugEvent event) {
		HotplugEventListener[] listenerArray = null;
		
		synchronized (listeners) {
			// Listeners are called on the copy, outside the lock, so a listener that adds or
			// removes listeners cannot deadlock or disturb this loop.
			listenerArray = (HotplugEventListener[])listeners.toArray(new HotplugEventListener[0]);
		}
		
		for (int i=0 ; i<listenerArray.length ; i++) {
			listenerArray[i].fireEvent(event);
		}
	}

	public String[] getAttachedReaders() {
		
		return (String[])attachedReaders.keySet().toArray(new String[0]);
	}
	
	/**
	 * Builds a bit mask; for example, a handler whose service is a SignatureCardService yields
	 * CARD_CAPABILITY_PKI alone.
	 */
	private int getCardCapability(CardReaderHandler handler) {
		int cardCapability = 0x00000000;
		
		if(hasPKICapability(handler)){
			cardCapability |= CardCapability.CARD_CAPABILITY_PKI;  
		}
		
		if(hasCECapability(handler)){
			cardCapability |= CardCapability.CARD_CAPABILITY_CE;
		}
		
		logger.info("Capability = " + cardCapability);
		return cardCapability;
	}
	
	/**
	 * Only an AuthCardService supplies auth infos, and its first entry is used; any other service,
	 * or none, gives a NullAuthInfo.
	 */
	private static AuthInfo getAuthInfo(CardReaderHandler handler) throws SmartCardException{
		SmartCardService service = handler.getService();
		if(service!=null && service instanceof AuthCardService){
			AuthInfo[] authInfos = ((AuthCardService)service).getAuthInfos();
			return authInfos[0];
		}else{
			return new NullAuthInfo();
		}
	}
	
	
	/**
	 * A SecureCardService service yields INSERTED_REQUIREMENT_PIN, and its auth info is not read.
	 * Otherwise the card is INSERTED with its auth info, or ACCESS_DENIED if reading that info
	 * throws SmartCardException. A JscAPIException from getCardID propagates to the caller.
	 */
	private CardInformation getCardInformation(CardReaderHandler handler, ReaderType readerType)
	throws JscAPIException{
		CardStatus cardStatus = CardStatus.INSERTED;
		AuthInfo authInfo = new NullAuthInfo();

		int cardCapability = getCardCapability(handler);
		byte[] cardSerialNumber = null;
		String cardId = JscaEntrance.getCardID(handler);
		
		if(needsPIN(handler)){
			cardStatus = CardStatus.INSERTED_REQUIREMENT_PIN;
		}else{
			cardStatus = CardStatus.INSERTED;
			try{
				authInfo = getAuthInfo(handler);
			}catch(SmartCardException e){
				logger.info("Couldn't get Authentication Information");
				cardStatus = CardStatus.ACCESS_DENIED;
			}
		}
		return new CardInformation(
				cardStatus
				, cardCapability
				, cardId
				, authInfo
				, handler);
	}
	
	/**
	 * Stores the handler only after the full card information has been built. handler is non-null
	 * in the catch only when connect succeeded, so only an opened handler is closed. SC_REMOVED
	 * means no card and gives an empty CardInformation; other codes are rethrown.
	 */
	private CardInformation getCardInformation(String name, ReaderType readerType)
	throws JscAPIException{
		CardReaderHandler handler = null;
		try{
			handler = JscaEntrance.connect(name);
			CardInformation information = getCardInformation(handler, readerType); 
			attachedCardHandlers.put(name, handler);
			return information;
		}catch(JscAPIException e){
			if(handler != null){
				disconnect(handler);
			}
			//card is not present, or card is not inserted.
			if(e.getReturnCode() == JscAPIException.SC_REMOVED){
				System.out.println("[Hotplug]Card is not present");
				return new CardInformation();
			}else{
				throw e;
			}	
		}
	}
	
	public String[] getCardPresentReaders() {
			
		return (String[])attachedCardHandlers.keySet().toArray(new String[0]);
	}
	
	UsbEventSource getEventSource() {
		return eventSource;
	}
	
	/**
	 * ThreadDeath and VirtualMachineError are rethrown and end the loop thread; any other
	 * throwable is logged, and polling continues.
	 */
	private void handleError(Throwable error) {
		
		if (error instanceof ThreadDeath) {
			error.printStackTrace();
			throw (ThreadDeath)error;
		} else if (error instanceof VirtualMachineError) {
			error.printStackTrace();
			throw (VirtualMachineError)error;
		} else {
			error.printStackTrace();
			logger.severe(error.getMessage());
		}
	}
	
	/**
	 * On ATTACHED, every listed name not yet known is attached with this one event's descriptor
	 * and bus, so two new names in the same event share vendor, product and type. On DETACHED,
	 * every known name missing from the current list is detached.
	 */
	private void handleUsbEvent(UsbEvent usbEvent) {
		String[] readerList;
		
		if (usbEvent.getEventType().equals(UsbEvent.EventType.ATTACHED)) {
			logger.info("Attach event");
			
			try {
				readerList = JscaEntrance.listReaders();
				logger.info("readers count  = " + readerList.length);
				for(int i=0; i<readerList.length; i++){
					if (!attachedReaders.containsKey(readerList[i])) {
						attachReader(usbEvent.getDeviceDescriptor(), usbEvent.getBus(), readerList[i]);
					}
				}	
			} catch(JscAPIException e) {
				logger.warning(e.getMessage());
				e.printStackTrace();
			}
		} else if (usbEvent.getEventType().equals(UsbEvent.EventType.DETACHED)) {
			logger.info("Detach event");
			try {
				List attached = Arrays.asList(JscaEntrance.listReaders());
				// iterate over a copy, detachReader removes entries from attachedReaders
				Set registered = new HashSet(attachedReaders.keySet());
				
				Iterator it =registered.iterator();
				
				while(it.hasNext()){
					String readerName = (String)it.next();
					if(attached.contains(readerName)) {
						continue;
					}
					detachReader(readerName);
				}
				
			} catch(JscAPIException e) {
				logger.warning(e.getMessage());
				e.printStackTrace();
			}
		}
		else {
			logger.warning("Unknown event, Ignore.");
		}
	}

	private boolean hasCECapability(CardReaderHandler handler) {
		return false;
	}
	
	/**
	 * A card counts as PKI-capable when its service is a CryptoCardService or a
	 * SignatureCardService.
	 */
	private boolean hasPKICapability(CardReaderHandler handler){
		SmartCardService service = handler.getService();
		if(service == null){
			return false;
		}
		
		if(service instanceof CryptoCardService || 
		   service instanceof SignatureCardService){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * A PIN counts as required exactly when the service is a SecureCardService.
	 */
	private boolean needsPIN(CardReaderHandler handler) {
		SmartCardService service = handler.getService();
		if (service == null) {
			return false;
		}
		
		if(service instanceof SecureCardService){
			return true;
		}else{
			return false;
		}
		
	}

	private void pollingReaders() {
		
		// Works on a snapshot of the names, since stateConnected and stateTryConnect add and
		// remove entries in the maps.
		String[] readerList = (String[])attachedReaders.keySet().toArray(new String[0]);
		
		for(int i=0; i<readerList.length; i++){
			String readerName = readerList[i];
			if(attachedCardHandlers.containsKey(readerName)) {
				//state: connected 
				stateConnected(readerName);
			}else{
				//state: not connect
				stateTryConnect(readerName);
			}
		}
	}
	
	/**
	 * The old handler is closed before a fresh connect is tried. If stateTryConnect stored a new
	 * handler, the entry differs and nothing more happens. If the same old handler is still there,
	 * no card was found, so a removal event fires.
	 */
	private void reconnect(String readerName) {
		CardReaderHandler handler = (CardReaderHandler)attachedCardHandlers.get(readerName);
		disconnect(handler);
		stateTryConnect(readerName);
		if(attachedCardHandlers.get(readerName) == handler) {
			//no card connected again: forget the disconnected handler
			detachedCard(readerName, true);
		}
	}
	
	public void removeEventListener(HotplugEventListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}
	
	/**
	 * JNIUSBException and IllegalArgumentException from poll are dropped without logging. Card
	 * polling still runs on that pass whenever any reader is known, so a failed or empty event
	 * wait never stops card tracking.
	 */
	public void run() {
		status = Status.RUNNING;
		logger.info(Thread.currentThread().getName() + "|" + "---Start HotPlug---");
		while (status == Status.RUNNING) {
			try {
				handleUsbEvent(eventSource.poll(pollingInterval));
			} catch (JNIUSBException e) {
		    } catch (IllegalArgumentException e) {
		    } catch (Throwable error) {
		    	handleError(error);
			}
			
			try {
				if (attachedReaders.size() != 0) {
					pollingReaders();
				}
			} catch (Throwable error) {
				handleError(error);
			}
				
		}
		logger.info(Thread.currentThread().getName() + "|" + "---Finish HotPlug---");
	}
	
	private void stateConnected(String readerName) {
		
		CardReaderHandler handler = (CardReaderHandler)attachedCardHandlers.get(readerName);

		try {
			// getStatus returns a bit set; removal is detected by testing the REMOVED bit, not by
			// equality.
			int status = JscaEntrance.getStatus(handler);
			
			if ((status & CardStatus.REMOVED.getStatusCode()) != 0) {
				//removed
				System.out.println("Detach Card.");
				detachedCard(readerName, true);
			}
		} catch (JscAPIException e) {
			// SC_REMOVED here means the card stopped responding, so a reconnect is tried instead
			// of reporting removal at once.
			if (e.getReturnCode() == JscAPIException.SC_REMOVED) {
				//MUTE
				logger.info("MUTE? "+ "Try to reconnect. " + readerName);
				reconnect(readerName);
			}
			else {
				e.printStackTrace();
				logger.warning(e.getMessage());
			}
		}
		 
	}
	
	private void disconnect(CardReaderHandler handler) {
		
		try {
			// Disconnects with disposition 0. A JscAPIException is only printed, and other
			// throwables go through handleError.
			JscaEntrance.disconnect(handler, 0);
		} catch (JscAPIException e) {
			e.printStackTrace();			
		} catch (Throwable error) {
			handleError(error);
		}
	}
	
	/**
	 * Looks for the terminal whose name matches exactly and connects only if a card is present;
	 * attachedCard then fires the event and stores the handler. On a JscAPIException, a handler
	 * that was opened is closed, so no open handler is left without a map entry. A CardException
	 * from listing terminals is logged.
	 */
	private void stateTryConnect(String readerName) {
		CardReaderHandler handler = null;
		
		try {	
			List terminals = JscaEntrance.getTerminals().list();
			
			for(int i=0; i<terminals.size(); ++i) {
				CardTerminal terminal = (CardTerminal)terminals.get(i);
				
				if (terminal.getName().equals(readerName)) {
					if (terminal.isCardPresent()) {
						handler = JscaEntrance.connect(readerName);
						attachedCard(handler, readerName);
					}
				}
			}
		} catch (JscAPIException e) {
			if (e.getReturnCode() == JscAPIException.SC_REMOVED) {
				//MUTE
				e.printStackTrace();
			} else if(e.getReturnCode() == JscAPIException.SC_INVALID_CARD) {
				e.printStackTrace();
			} else {
				logger.warning(Thread.currentThread().getName() + "|" + e.getMessage());
			}
			if (handler != null) {
				System.out.println("Disconnect by HotPlug");
				disconnect(handler);
			}		
		} catch(CardException e) {
			e.printStackTrace();
			logger.warning(e.getMessage());
		}
	}
	
	/**
	 * Only sets the flag; run() exits after the current pass ends, which can include a full poll
	 * wait.
	 */
	public void stopHotPlug() {
		status = Status.STOP;
	}
	
	/**
	 * Keeps the descriptor for vendor and product ids and the type chosen from the driver info.
	 */
	private static class Reader {

		private String readerName;
		private UsbDeviceDescriptor descriptor;

		private UsbBus bus;
		private ReaderType type;
		
		public Reader(UsbDeviceDescriptor descriptor, UsbBus bus, ReaderType type) {
			this.descriptor = descriptor;
			this.bus = bus;
			this.type = type;
		}
		
		public long getIdProduct() {
			return descriptor.getIdProduct();
		}
		public long getIdVendor() {
			return descriptor.getIdVendor();
		}
		public String getName() {
			return readerName;
		}
		public ReaderType getType() {
			return type;
		}
		private String makeName(UsbDevice device, UsbBus bus) {
			return "Reader";
		}
	}
	
	/**
	 * Fixed set of two instances, compared by identity in run().
	 */
	private static class Status {
		
		public static final Status RUNNING = new Status("Running");
		public static final Status STOP = new Status("Stop");
		
		private final String name;
		
		private Status(String name) {
			this.name = name;
		}
		
		public String toString() {
			return name;
		}
	}
}
