/*
 * Wraps a native USB interface struct, addressed by a byte array, that lists its alternate
 * settings. When the address is non-null, the base constructor calls init, which hands this object
 * to the JNI layer and then stores the native addresses of the alternate settings. getAltsettings
 * turns each stored address into a new USBInterfaceDescriptor whose parent is this object.
 * getElementsString prints each descriptor and then the count.
 */
package jp.co.beltelio.xcp.jniusb;

import java.util.ArrayList;
import java.util.Iterator;

public class USBInterfaceInfo extends USBStruct {

  /**
   * Passed to the formatter, which multiplies it by four, so every line printed here starts with
   * 16 spaces.
   */
  private final static int INDENT_LEVEL = 4;

  private int numAltsetting;
  private ArrayList altsettingAddresses;

  private USBConfigDescriptor config;
  
  public USBInterfaceInfo(byte[] address, USBConfigDescriptor config) { 
    super(address);
    this.config = config;
  }

  /**
   * Runs from the USBStruct constructor before this class's constructor body, so config is not yet
   * assigned while it executes.
   */
  void init() { 
    jni.initInterface(this);
    
    // here set the properties of the struct
    altsettingAddresses = jni.getAltsettingAddresses(this);
  }

  String getElementsString(StringBuffer buffer) {
    final Iterator alts = getAltsettings().iterator();
    while (alts.hasNext()) {
      USBInterfaceDescriptor alt = (USBInterfaceDescriptor)alts.next();
      buffer.append(format("USBInterfaceDescriptor", "altsettig >>")).append(alt);
    }
    buffer.append(format("numAltsetting", numAltsetting));
    return buffer.toString();
  }

  int getIndentLevel() {
    return INDENT_LEVEL;
  }

  /**
   * Builds new descriptor objects on every call, one per stored address and in the stored order,
   * so two calls never return the same instances.
   */
  public ArrayList getAltsettings() {
      ArrayList altsettings = new ArrayList();
      Iterator it = altsettingAddresses.iterator();
      while(it.hasNext()) {
        byte[] altNative = (byte[])it.next();
        altsettings.add(new USBInterfaceDescriptor(altNative, this));
      }
    return altsettings;
  }

  public int getNumAltsetting() {
    return numAltsetting;
  }

  void setAltsettings(ArrayList altsettingAddresses) {
    this.altsettingAddresses = altsettingAddresses;
  }

  void getNumAltsetting(int numAltsetting) {
    this.numAltsetting = numAltsetting;
  }

  public USBConfigDescriptor getConfig() {
    return config;
  }
  
}
