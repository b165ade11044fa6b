/*
 * Maps an AuthInfo object to one of three shared named codes by its runtime class. Each code gives
 * a display name through toString and a short value through getCode.
 */
package jp.co.beltelio.xcp.hotplugd;

import jp.co.beltelio.xcp.smartcardservice.AuthInfo;
import jp.co.beltelio.xcp.smartcardservice.BiometricsAuthInfo;
import jp.co.beltelio.xcp.smartcardservice.UserIdAuthInfo;

public class AuthInfoType {
	private String name;
	private int code;

	public final static AuthInfoType NONE = new AuthInfoType("None", 0x00);
	public final static AuthInfoType USERID = new AuthInfoType("User ID", 0x01);
	public final static AuthInfoType BIOMETRICS = new AuthInfoType("Biometrics", 0x02);

	public AuthInfoType(String name, int code) {
		this.name = name;
		this.code = code;
	}

	public String toString() {
		return name;
	}

	public short getCode() {
		return (short) code;
	}

	/**
	 * A null argument fails both instanceof tests and yields NONE. A subclass of either class gets
	 * that class's constant.
	 */
	public static AuthInfoType create(AuthInfo authInfo) {
		if (authInfo instanceof UserIdAuthInfo) {
			return USERID;
		} else if (authInfo instanceof BiometricsAuthInfo) {
			return BIOMETRICS;
		} else {
			return NONE;
		}
	}
}
