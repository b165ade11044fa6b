/*
 * Pointer subtype with no members of its own; the address bytes go unchanged to Pointer's
 * constructor.
 */
package jp.co.beltelio.xcp.jniusb;

public class VoidPointer extends Pointer {

  public VoidPointer(byte[] address) {
    super(address);
  }
}
