/*
 * Wraps a native address held as a byte array, copying it on construction. Static helpers print an
 * address as space-separated hex bytes and test whether it is absent or all zero.
 */
package jp.co.beltelio.xcp.jniusb;

import java.math.BigInteger;

public class Pointer {

	protected byte[] address;

	
	
	// ==============================================
	// ======================= static ===============
	// ==============================================
	
	/**
	 * USBなポインタを String化する。
	 * @param pointer
	 * @return 16進表記の文字列。pointerがnullの場合は "null"
	 */
	public static String toString(byte[] pointer) {
		if (pointer == null) {
			return "null";
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < pointer.length; i++) {
			// Masking stops sign extension, so byte -1 prints as "ff"; there is no zero padding,
			// so 0x0A prints as "a".
			sb.append(Integer.toHexString(pointer[i] & 0xff)).append(" "); // & 0xffで16進数ものをunsginedに自動変換。
		}
		return sb.toString();
	}
	
	/**
	 * 上記 toStringの結果を標準出力(Utility)に出力する。
	 * @param pointer
	 */
	public static void print(byte[] pointer) {
		Utility.puts(toString(pointer));
	}
	
	/**
	 * pointerがNULLかチェックする。
	 * 
	 * @param pointer
	 */
	public static boolean isNull(Pointer pointer) {
		// The Pointer argument itself must be non-null, since its address is read without a check.
		return isNull(pointer.getAddress());
	}

	/**
	 * addressがnull、または値が0かチェックする。
	 * 
	 * @param address
	 */
	public static boolean isNull(byte[] address) {
		// BigInteger equals ZERO only when every byte is 0; an empty array makes the BigInteger
		// constructor throw NumberFormatException.
		return (address == null) || (new BigInteger(address).equals(BigInteger.ZERO));
	}

	public Pointer(byte[] address) {
		// A null address leaves the field null, which isNull then reports as true.
		if (address != null) {
			this.address = new byte[address.length];
			System.arraycopy(address, 0, this.address, 0, address.length);
		}
	}

	public byte[] getAddress() {
		// Returns the internal array, not a copy.
		return this.address;
	}

	public String toString() {
		return toString(address);
	}
	
	protected void printAddress() {
		Utility.puts(toString());
	}

	protected boolean isNull() {
		return isNull(this.address);
	}
}
