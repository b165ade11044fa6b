/*
 * Defines a fixed set of named card states, each carrying an int status code. The private
 * constructor makes these constants the only instances, so states can be compared by identity.
 */
package jp.co.beltelio.xcp.hotplugd;

public class CardStatus {
	private String name;
	private int code;

	private CardStatus(String name, int code) {
		this.name = name;
		this.code = code;		
	}
	
	public final static CardStatus UNKNOWN = new CardStatus("Unknown", 0x0000);
	public final static CardStatus REMOVED = new CardStatus("Removed", 0x0001);
	public final static CardStatus INSERTED = new CardStatus("Inserted", 0x0002);
	public final static CardStatus REQUIREMENT_PIN = new CardStatus("Requirement PIN", 0x0004);
	/**
	 * Several codes are bitwise ORs of others: 0x0006 is INSERTED 0x0002 with REQUIREMENT_PIN
	 * 0x0004, 0x001e is VERIFYED_PIN 0x0010 with VERIFYING 0x000e, 0x0042 is MUTE with INSERTED,
	 * and 0x0101 is ACCESS_DENIED with REMOVED. VERIFYING also sets 0x0008, which no constant
	 * holds alone.
	 */
	public final static CardStatus INSERTED_REQUIREMENT_PIN = new CardStatus("Inserted Requirement PIN", 0x0006);
	public final static CardStatus VERIFYING = new CardStatus("Verifying", 0x000e);
	public final static CardStatus VERIFYED_PIN = new CardStatus("Verifyed PIN", 0x0010);
	public final static CardStatus INSERTED_VERIFYED_PIN = new CardStatus("Inserted Verifyed PIN", 0x001e);
	public final static CardStatus MUTE = new CardStatus("Mute", 0x0040);
	public final static CardStatus INSERTED_MUTE = new CardStatus("Inserted Mute", 0x0042);
	public final static CardStatus BLOCKING = new CardStatus("Blocking", 0x0080);
	public final static CardStatus ACCESS_DENIED = new CardStatus("Access Denied", 0x0100);
	public final static CardStatus FALIURE = new CardStatus("Failure", 0x0101);

	public int getStatusCode() {
		return code;
	}

	public String toString() {
		return name;
	}
}
