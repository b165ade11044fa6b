/*
 * Console and byte helpers. puts prints with a "[Java] " prefix, to_s renders bytes as
 * space-separated two-digit hex, and and tests a single bit. notImplemented reports its caller's
 * location from a fresh stack trace.
 */
package jp.co.beltelio.xcp.jniusb;

class Utility {

  static void puts() {
    System.out.println();
  }
  
  static void puts(Object s) {
    System.out.println("[Java] " + s);
  }
  
  static String to_s(byte[] bytes) {
    if (bytes == null) return "null";
    StringBuffer buff = new StringBuffer();
    for (int i = 0; i < bytes.length; i++) {
      // Masking with 0xFF turns a negative byte into 0..255, so -1 becomes "ff" rather than
      // "ffffffff".
      String hex = Integer.toHexString(0xFF & bytes[i]);
      // Pads single digits, so the bytes {1, -1} give "01 ff ", including the trailing space.
      if (hex.length() < 2) {
        buff.append(0);
      }
      buff.append(hex).append(" ");
    }
    return buff.toString();
  }
  
  static boolean and(byte b, int bit) {
    // For example, b = 0x05 and bit 2 gives 0x05 & 0x04, which is nonzero, so the result is true.
    return (b & (1 << bit)) != 0;
  }

  static void notImplemented() {
    Exception err = new Exception();
    StackTraceElement[] stack = err.getStackTrace();
    // Index 0 is notImplemented itself, so index 1 is the method that called it.
    StackTraceElement elem = stack[1];
    puts("TODO: " + elem.getFileName() + " [" + elem.getLineNumber() + "]" +
      " '" + elem.getMethodName() + "' is not implemented.");
  }
  
  static void notImplementedThrowException() {
    throw new RuntimeException("TODO: not implemented.");
  }

}
