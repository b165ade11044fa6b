/*
 * Base for USB operations; each instance keeps the JNIMaster returned by USBCore at construction.
 */
package jp.co.beltelio.xcp.jniusb;

public abstract class USBOperation {

  protected final JNIMaster jni;

  protected USBOperation() {
    this.jni = USBCore.getJniMaster();
  }
  
}
