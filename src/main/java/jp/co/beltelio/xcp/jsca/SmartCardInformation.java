/*
 * Mutable holder for a smart-card reader's status, identity and name, and for a card's status,
 * capability, serial number and authentication data. Each setter checks its argument against a
 * numeric range, a length limit or a fixed set of constants. On rejection it logs "invalid param",
 * returns -1 and leaves the field unchanged; otherwise it stores the value and returns 0. Getters
 * return the stored values directly, including the authentication-info array, which is never
 * copied.
 */
package jp.co.beltelio.xcp.jsca;

import java.util.logging.Logger;

public class SmartCardInformation
{
	//
	// Field
	//
	// Reader status
	private short readerStatus = -1;
	// Reader type
	private short readerType = 0;
	// Reader vender id
	private int readerVendorID = 0;
	// Reader product id
	private int readerProductID = 0;
	// Reader device name
	private String readerDeviceName = "";

	// Card status
	private short cardStatus = 0;
	// Card capability
	private short cardCapability = 0;
	// Card serial number
	private String cardSerialNumber = "";
	// Card serial number length
	private short cardSerialNumberLength = 0;
	// Card authentication type
	private short cardAuthType = 0;
	// Card authentication format type
	private short cardAuthFormatType = 0;
	// Card authentication info size
	private int cardAuthInfoSize = 0;
	// Card authentication information
	private byte[] cardAuthInfo = new byte[256];
	
	//
	// Constant
	//
	// Reader status
	public final static int SCW_READER_UNKNOWN = 0x0000;
	public final static int SCW_READER_CONNECTED = 0x0001;
	public final static int SCW_READER_DISCONNECTED = 0x0002;
	public final static int SCW_READER_FAILURE = 0x0003;

	// Card status
	public final static int SCW_CARD_UNKNOWN = 0x0000;
	public final static int SCW_CARD_REMOVED = 0x0001;
	public final static int SCW_CARD_INSERTED = 0x0002;
	public final static int SCW_CARD_REQUIREMENT_PIN = 0x0004;
	/**
	 * Equals 0x0006.
	 */
	public final static int SCW_CARD_INSERTED_REQUIREMENT_PIN = (SCW_CARD_INSERTED | SCW_CARD_REQUIREMENT_PIN);
	/**
	 * Equals 0x000C, the PIN-required bit combined with 0x0008.
	 */
	public final static int SCW_CARD_VERIFYING = (SCW_CARD_REQUIREMENT_PIN | 0x0008);
	public final static int SCW_CARD_VERIFYED_PIN = 0x0010;
	/**
	 * Equals 0x0012.
	 */
	public final static int SCW_CARD_INSERTED_VERIFYED_PIN = (SCW_CARD_INSERTED | SCW_CARD_VERIFYED_PIN);
	public final static int SCW_CARD_MUTE = 0x0040;
	/**
	 * Equals 0x0042.
	 */
	public final static int SCW_CARD_INSERTED_MUTE = (SCW_CARD_INSERTED | SCW_CARD_MUTE);
	public final static int SCW_CARD_BLOCKING = 0x0080;
	public final static int SCW_CARD_ACCESS_DENIED = 0x0100;
	/**
	 * Equals 0x0101, the same bits as ACCESS_DENIED combined with REMOVED. setCardStatus therefore
	 * compares exact values rather than testing bits.
	 */
	public final static int SCW_CARD_FAILURE = 0x0101;

	// Reader type
	public final static int SCW_READER_TYPE_UNKNOWN = 0x0000;
	public final static int SCW_READER_TYPE_CONTACT = 0x0001;
	public final static int SCW_READER_TYPE_CONTACTLESS = 0x0002;
	public final static int SCW_READER_TYPE_BIOMETRICS = 0x0003;
	public final static int SCW_READER_TYPE_OTHER = 0x0004;

	// Card capability
	public final static int SCW_CARD_CAPABILITY_PKI = 0x0001;
	public final static int SCW_CARD_CAPABILITY_CE = 0x0002;

	// Card authentication info
	public final static int SCW_AUTHINFO_NONE = 0x0000;
	public final static int SCW_AUTHINFO_USERID = 0x0001;
	public final static int SCW_AUTHINFO_BIOMETRICS = 0x0002;

	// Card authentication format type
	public final static int SCW_FORMAT_TYPE_UNKNOWN = 0x0000;
	public final static int SCW_FORMAT_TYPE_ASCII = 0x0001;
	public final static int SCW_FORMAT_TYPE_UTF8 = 0x0002;
	public final static int SCW_FORMAT_TYPE_UTF16 = 0x0003;
	public final static int SCW_FOMAMT_TYPE_BINARY = 0x0004;


	/**
	 * Receives the warnings that every rejecting setter writes.
	 */
	private static final Logger logger =
		Logger.getLogger(SmartCardInformation.class.getName());

	//
	// Method
	//
	public short getReaderStatus()
	{
		// Returns -1 until setReaderStatus succeeds, and -1 lies outside the 0..3 range that
		// setter accepts.
		return readerStatus;
	}

	public int setReaderStatus(short status)
	{
    // Accepts only 0..3, from SCW_READER_UNKNOWN through SCW_READER_FAILURE.
    if (status < SCW_READER_UNKNOWN     ||
        status > SCW_READER_FAILURE) {
			logger.warning("invalid param");
			return -1;
		}
		
		readerStatus = status;
		return 0;
	}

	public short getReaderType()
	{
		return readerType;
	}

	public int setReaderType(short type)
	{
    // Accepts 0..4, from SCW_READER_TYPE_UNKNOWN through SCW_READER_TYPE_OTHER.
    if (type < SCW_READER_TYPE_UNKNOWN     ||
        type > SCW_READER_TYPE_OTHER) {
			logger.warning("invalid param");
			return -1;
		}
		
		readerType = type;
		return 0;
	}

	public int getReaderVendorID()
	{
		return readerVendorID;
	}

	public int setReaderVendorID(int id)
	{
    // Limits the ID to the unsigned 16-bit range, so 65535 is stored and 65536 is rejected.
    if (id < 0     ||
        id > 65535) {
			logger.warning("invalid param");
			return -1;
		}
		
		readerVendorID = id;
		return 0;
	}


	public int getReaderProductID()
	{
		return readerProductID;
	}

	public int setReaderProductID(int pid)
	{
    if (pid < 0     ||
        pid > 65535) {
			logger.warning("invalid param");
			return -1;
		}

		readerProductID = pid;
		return 0;
	}


	public String getReaderDeviceName()
	{
		return readerDeviceName;
	}

	public int setReaderDeviceName(String name)
	{
    // A length can never be negative, so in effect names of 0..31 characters are accepted. A null
    // name throws NullPointerException instead of returning -1.
    if (name.length() < 0     ||
        name.length() >= 32) {
			logger.warning("invalid param");
			return -1;
		}

		readerDeviceName = name;
		return 0;
	}

	public short getCardStatus()
	{
		return cardStatus;
	}

	public int setCardStatus(short status)
	{
		// Accepts exactly the 13 listed constants. An unlisted combination such as 0x0003
		// (INSERTED with REMOVED) is rejected even though each of its bits appears in an allowed
		// value.
		if (!(
		(status == SCW_CARD_UNKNOWN) ||
		(status == SCW_CARD_REMOVED) ||
		(status == SCW_CARD_INSERTED) ||
		(status == SCW_CARD_REQUIREMENT_PIN) ||
		(status == SCW_CARD_INSERTED_REQUIREMENT_PIN) ||
		(status == SCW_CARD_VERIFYING) ||
		(status == SCW_CARD_VERIFYED_PIN) ||
		(status == SCW_CARD_INSERTED_VERIFYED_PIN) ||
		(status == SCW_CARD_MUTE) ||
		(status == SCW_CARD_INSERTED_MUTE) ||
		(status == SCW_CARD_BLOCKING) ||
		(status == SCW_CARD_ACCESS_DENIED) ||
		(status == SCW_CARD_FAILURE)))
		{
			logger.warning("invalid param");
			return -1;
		}
		
		cardStatus = status;
		return 0;
	}

	public short getCardCapability()
	{
		return cardCapability;
	}

	public int setCardCapability(short capability)
	{
    // Accepts 0..2, so 0 with no named constant is stored, while 3 (PKI and CE together) is
    // rejected.
    if (capability < 0     ||
        capability > SCW_CARD_CAPABILITY_CE) {
			logger.warning("invalid param");
			return -1;
		}
		
		cardCapability = capability;
		return 0;
	}

	public String getCardSerialNumber()
	{
		return cardSerialNumber;
	}

	public int setCardSerialNumber(String serial)
	{
    // In effect accepts 0..63 characters; a null serial throws NullPointerException.
    if (serial.length() < 0     ||
        serial.length() >= 64) {
			logger.warning("invalid param");
			return -1;
		}
		
		cardSerialNumber = serial;
		return 0;
	}

	public short getCardSerialNumberLength()
	{
		return cardSerialNumberLength;
	}

	public int setCardSerialNumberLength(short length)
	{
    // Checked only against its own 0..63 range, not against the length of the stored serial
    // string.
    if (length < 0     ||
        length >= 64) {
			logger.warning("invalid param");
			return -1;
		}

		cardSerialNumberLength = length;
		return 0;
	}

	public short getCardAuthType()
	{
		return cardAuthType;
	}

	public int setCardAuthType(short type)
	{
    // Accepts 0..2, from SCW_AUTHINFO_NONE through SCW_AUTHINFO_BIOMETRICS.
    if (type < 0     ||
        type > SCW_AUTHINFO_BIOMETRICS) {
			logger.warning("invalid param");
			return -1;
		}
		
		cardAuthType = type;
		return 0;
	}

	public short getCardAuthFormatType()
	{
		return cardAuthFormatType;
	}

	public int setCardAuthFormatType(short type)
	{
    // Accepts 0..4, up to SCW_FOMAMT_TYPE_BINARY.
    if (type < 0     ||
        type > SCW_FOMAMT_TYPE_BINARY) {
			logger.warning("invalid param");
			return -1;
		}
		
		cardAuthFormatType = type;
		return 0;
	}

	public int getCardAuthInfoSize()
	{
		return cardAuthInfoSize;
	}

	public int setCardAuthInfoSize(int size)
	{
    // Accepts 0..255 and is checked only against that range, not against the stored array's
    // length.
    if (size < 0     ||
        size >= 256) {
			logger.warning("invalid param");
			return -1;
		}

		cardAuthInfoSize = size;
		return 0;
	}

	public byte[] getCardAuthInfo()
	{
		// Returns the internal array itself, so writes by the caller change this object's state.
		return cardAuthInfo;
	}

	public int setCardAuthInfo(byte[] info)
	{
    // The length must be 0..255, so a 256-byte array like the initial default is rejected. An
    // accepted array is stored by reference, and null throws NullPointerException.
    if (info.length < 0     ||
        info.length >= 256) {
			logger.warning("invalid param");
			return -1;
		}
		
		cardAuthInfo = info;
		return 0;
	}

}
