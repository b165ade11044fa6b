/*
 * Pairs card capability names with codes, offering each code both as an int constant and as a
 * shared instance.
 */
package jp.co.beltelio.xcp.hotplugd;

public class CardCapability {
	private String name;
	private int code;
	
	public final static int CARD_CAPABILITY_PKI = 0x0001;
	public final static int CARD_CAPABILITY_CE = 0x0002;
	
	public final static CardCapability PKI = new CardCapability("PKI", 0x0001);
	public final static CardCapability CE = new CardCapability("CE", 0x0002);
	
	public CardCapability(String name, int code) {
		this.name = name;
		this.code = code;
	}
	
	public String toString() {
		return name;
	}
	
	/**
	 * Casts the int code to short; both predefined codes fit unchanged.
	 */
	public short getCode () {
		return (short)code;
	}
}
