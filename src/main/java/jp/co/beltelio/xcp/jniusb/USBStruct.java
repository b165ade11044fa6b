/*
 * Base for Java views of native structs. The constructor takes the shared JNIMaster from USBCore,
 * wraps the address in a Pointer and calls the subclass's init only for a non-null pointer.
 * toString prints the bare pointer for a null struct and otherwise delegates to getElementsString,
 * whose lines are indented by the subclass's getIndentLevel.
 */
package jp.co.beltelio.xcp.jniusb;

public abstract class USBStruct {

  protected final Pointer pointer;
  protected final JNIMaster jni;

  protected USBStruct(byte[] address) {
    this.jni = USBCore.getJniMaster();
    this.pointer = new Pointer(address);
    // init runs inside the superclass constructor, before subclass field initializers and
    // constructor bodies, so it must not rely on subclass fields.
    if (! this.pointer.isNull()) {
      // initialize only if this struct is NOT null
      init();
    }
  }

  abstract void init();

  public Pointer getPointer() {
    return pointer;
  }

  public byte[] getAddress() {
    return pointer.getAddress();
  }

  public final String toString() {
    if (pointer.isNull()) {
      return pointer.toString();
    }
    return getElementsString(new StringBuffer());
  }

  abstract String getElementsString(StringBuffer buffer);

  /**
   * Converts the number to decimal text, so 7 prints as "7", not as hex.
   */
  protected String format(String label, int value) {
    return format(label, String.valueOf(value));
  }

  protected String format(String label, String value) {
    return USBStructPrintUtil.format(label, value, getIndentLevel());
  }

  abstract int getIndentLevel();
  
}
