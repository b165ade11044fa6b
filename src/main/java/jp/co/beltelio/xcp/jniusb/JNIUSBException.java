/*
 * Checked exception carrying a message and a numeric error code. The code is UNKNOWN (0) unless
 * given, and the named codes are negative errno-style values such as -5 and -110.
 */
package jp.co.beltelio.xcp.jniusb;

public class JNIUSBException extends Exception {
	
	/**
	 * Unknown Error
	 */
	public static final int UNKNOWN = 0x0;
	
	/**
	 * EIO
	 */
	public static final int IO_ERROR = -5;
	
	/**
	 * ETIMEDOUT: Connection timed out 
	 */
	public static final int TIMEOUT = -110;

	private int errno;

	private static final long serialVersionUID = -2874557870392965790L;
	
	public JNIUSBException(String message) {
		// Concatenating "" turns a null message into the text "null".
		super(message+"");
		this.errno = UNKNOWN; 
	}
	
	public JNIUSBException(String message, int errno) {
		super(message+"");
		this.errno = errno;
	}
	
	public int getErrNo() {
		return this.errno;
	}
	
	/**
	 * Adds a newline and the code after the usual text, e.g. "...JNIUSBException: timed out\n
	 * Error: -110".
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(super.toString())
		  .append("\n")
		  .append(" Error: ")
		  .append(this.errno);
		return sb.toString();
	}
}
