/*
 * Names data formats with short codes and picks the format that goes with an AuthInfo's runtime
 * class, using the same class tests as AuthInfoType.create.
 */
package jp.co.beltelio.xcp.hotplugd;

import jp.co.beltelio.xcp.smartcardservice.AuthInfo;
import jp.co.beltelio.xcp.smartcardservice.BiometricsAuthInfo;
import jp.co.beltelio.xcp.smartcardservice.UserIdAuthInfo;

public class FormatType {
	private String name;
	private int code;

	public final static FormatType UNKNOWN = new FormatType("Unknown", 0x00);
	public final static FormatType ASCII = new FormatType("ASCII", 0x01);
	public final static FormatType UTF8 = new FormatType("UTF8", 0x02);
	public final static FormatType UTF16 = new FormatType("UTF16", 0x03);
	public final static FormatType BINARY = new FormatType("Binary", 0x04);

	public FormatType(String name, int code) {
		this.name = name;
		this.code = code;
	}

	public String toString() {
		return name;
	}

	/**
	 * Casts to short; the predefined codes 0x00 to 0x04 fit unchanged.
	 */
	public short getCode() {
		return (short) code;
	}

	/**
	 * User ID credentials map to ASCII and biometric ones to BINARY; null or any other AuthInfo
	 * falls through to UNKNOWN.
	 */
	public static FormatType create(AuthInfo authInfo) {
		if (authInfo instanceof UserIdAuthInfo) {
			return ASCII;
		} else if (authInfo instanceof BiometricsAuthInfo) {
			return BINARY;
		} else {
			return UNKNOWN;
		}
	}
}
