/*
 * Builds the "label: value" lines used when structs are dumped, each ending with the platform line
 * separator. Indentation comes from a 32-space buffer built once in the static block, and each
 * level adds four spaces. For example, format("numAltsetting", "2", 4) gives 16 spaces followed by
 * "numAltsetting: 2". toHexString adds a "0x" prefix to Integer's unpadded lowercase hex.
 */
package jp.co.beltelio.xcp.jniusb;

class USBStructPrintUtil {

  // basically, using system's property
  public final static String END_OF_LINE = System.getProperty("line.separator");
  
  private final static String SEPARATOR = ": ";
  
  private final static char INDENT_CHARACTER = ' ';
  private final static int MAX_INDENT_SIZE = 32;
  private final static int INDENT_SIZE = 4;
  /**
   * Only read after the static block fills it, and only through substring, so its contents stay
   * fixed at 32 spaces.
   */
  private final static StringBuffer INDENT_BUFFER = new StringBuffer();
  
  static {
    for (int i = 0; i < MAX_INDENT_SIZE; i++) {
      INDENT_BUFFER.append(INDENT_CHARACTER);
    }
  }
  
  private USBStructPrintUtil() {}
  
  public static String format(String label, String value) {
    return format(label, value, 0);
  }

  public static String format(String label, String value, int indent) {
    StringBuffer buffer = new StringBuffer();
    // Indent must be between 0 and 8, because 8 times 4 equals 32, the buffer's full length; a
    // larger value makes substring throw StringIndexOutOfBoundsException.
    buffer.append(INDENT_BUFFER.substring(0, INDENT_SIZE * indent));
    buffer.append(label);
    buffer.append(SEPARATOR);
    buffer.append(value);
    buffer.append(END_OF_LINE);
    return buffer.toString();
  }
  
  /**
   * There is no zero padding and negatives appear in two's complement, so 255 gives "0xff" and -1
   * gives "0xffffffff".
   */
  public static String toHexString(int value) {
    return new StringBuffer().append("0x").append(Integer.toHexString(value)).toString();
  }

}
