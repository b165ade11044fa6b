package jp.co.beltelio.xcp.hotplugd;

import jp.co.beltelio.xcp.jscapi.CardReaderHandler;
import jp.co.beltelio.xcp.smartcardservice.AuthInfo;

/**
 * The card information object.
 */
public class CardInformation {
	private CardStatus status;
	private int cardCapability;
	private String cardSerialNumber;
	private AuthInfoType type;
	private FormatType formatType;
	private byte[] cardAuthInfo;
	private CardReaderHandler handler;
	private AuthInfo authInfo;
	
	public byte[] getCardAuthInfo() {
		return cardAuthInfo;
	}
	
	public CardInformation() {
		this(CardStatus.REMOVED, 0, "", AuthInfoType.NONE, FormatType.UNKNOWN, new byte[0], null);
	}

	public CardInformation(
			CardStatus status, int cardCapability, String cardSerialNumber, AuthInfo authInfo,
			CardReaderHandler handler) {
		this.status = status;
		this.cardCapability = cardCapability;
		this.cardSerialNumber = cardSerialNumber;
		this.authInfo = authInfo;
		this.handler = handler;
	}

	public CardInformation(
			CardStatus status, int cardCapability, String cardSerialNumber, AuthInfoType type,
			FormatType formatType, byte[] cardAuthInfo,
			CardReaderHandler handler) {
		this.status = status;
		this.cardCapability = cardCapability;
		this.cardSerialNumber = cardSerialNumber;
		this.type = type;
		this.formatType = formatType;
		this.cardAuthInfo = cardAuthInfo;
		this.handler = handler;
	}

	/**
	 * Gets card capability.
	 * 
	 * @return the card capability.
	 */
	public int getCardCapability() {
		return cardCapability;
	}

	/**
	 * Gets card serial number.
	 * 
	 * @return the card serial number.
	 */
	public String getCardSerialNumber() {
		return cardSerialNumber;
	}

	/**
	 * Gets authentication information format type.
	 * 
	 * @return the authentication format type.
	 */
	public FormatType getFormatType() {
		return formatType;
	}

	/**
	 * Gets authentication information type.
	 * 
	 * @return the authentication information type.
	 */
	public AuthInfoType getType() {
		return type;
	}

	/**
	 * Gets card reader handler.
	 * 
	 * @return the card reader handler.
	 */
	public CardReaderHandler getHandler() {
		return handler;
	}

	public CardStatus getStatus() {
		return status;
	}

	public AuthInfo getAuthInfo() {
		return authInfo;
	}
}
