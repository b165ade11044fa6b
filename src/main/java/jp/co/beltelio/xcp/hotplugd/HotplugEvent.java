/*
 * Carries a reader description and a card description together as one hotplug notification.
 * Integer flags name the reader and card event kinds. Each flag is a distinct bit, so they can be
 * combined.
 */
package jp.co.beltelio.xcp.hotplugd;

public class HotplugEvent {

	private ReaderInformation readerInformation;
	private CardInformation cardInformation;
	
	public static final int READER_CONNECTED = 0x00000001;
	public static final int READER_DISCONNECTED = 0x00000002;

	public static final int CARD_INSERTED = 0x00000010;
	
	public static final int CARD_REMOVED = 0x00000020;
	
	public HotplugEvent(ReaderInformation readerInformation, CardInformation cardInformation) {
		this.readerInformation = readerInformation;
		this.cardInformation = cardInformation;
	}
		
	public CardInformation getCardInformation(){
		return cardInformation;
	}
	
	public ReaderInformation getReaderInformation(){
		return readerInformation;
	}
	
	/**
	 * Both held objects must be non-null because their statuses are read here, giving text shaped
	 * like "HOTPLUG:R:<reader status>&C:<card status>".
	 */
	public String toString() {
		StringBuilder returnString = new StringBuilder("HOTPLUG:");
		returnString.append("R:" + readerInformation.getStatus() + "&");
		returnString.append("C:" + cardInformation.getStatus());
		return returnString.toString();	
	}
}
