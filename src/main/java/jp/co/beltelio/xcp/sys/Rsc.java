/*
 * Represents one resource addressed by a chain number and a link number. During construction,
 * RscImpl.getLengthAndTypeController fills in its type, size, sign and string flags and bounds,
 * and then read loads the value. After that, the typed getters convert the stored boxed value to
 * the requested width by cast, and byte-array resources yield their first byte. The setters box a
 * new value in the resource's current type, narrowing by cast where needed. Changes stay local
 * until write passes the object to RscImpl. Call read before the byte[] setter, since that setter
 * copies into the array already held.
 */
package jp.co.beltelio.xcp.sys;

public class Rsc {
  public Rsc(int chain_no, int link_no){
    this.chain_no =   chain_no;
    this.link_no =    link_no;
    // Starting from NULL lets setType accept one assignment, which the controller makes.
    this.type =       Rsctype.NULL;
    this.value =      null;
    // Stays at -1 unless the controller reports a size.
    this.size =       -1;          // -1:error
    this.signed =     false;
    this.string =     false;
    this.min_value =  -1;
    this.max_value =  -1;

    // If the controller reports failure, the constructor throws. So every Rsc that is created has
    // been typed and read once.
    if(RscImpl.getLengthAndTypeController(this)){
      read();
    }else {
      throw new IllegalArgumentException();
    }
  }
  static private final boolean dbg = false;

  public static final long ERROR_VALUE = -1;

  public int       getChainNo()   {  return chain_no;      }
  public int       getLinkNo()    {  return link_no;       }
  public Rsctype   getType()      {  return type;          }
  public int       getSize()      {  return size;          }
  public boolean   isSigned()     {  return signed;        }
  public boolean   isString()     {  return string;        }
  public long      getMaxValue()  {  return max_value;     }
  public long      getMinValue()  {  return min_value;     }

  // interface to Rsc driver
  public void read() {
    RscImpl.readController(this);
  }
  public void write() {
    RscImpl.writeController(this);
  }

  // access to this Java object (this.value)
  public byte  getByte() {
    // When no branch matches, for example type NULL or an empty byte array, the result is -1, the
    // same number as ERROR_VALUE. Wider types are truncated by the cast: INTEGER 300 gives 44 (300
    // minus 256).
    byte ret = -1;
    if(type.equals(Rsctype.BYTE)){
      ret = ((Byte)value).byteValue();
    } else if(type.equals(Rsctype.BYTE_ARRAY) && size > 0){
      ret = ((byte[])value)[0];

    } else if(type.equals(Rsctype.SHORT)){
      ret = (byte)((Short)value).shortValue();
    } else if(type.equals(Rsctype.INTEGER)){
      ret = (byte)((Integer)value).intValue();
    } else if(type.equals(Rsctype.LONG)){
      ret = (byte)((Long)value).longValue();
    } else {
      new IllegalAccessException("Rsc.getByte(): current type="+type);
    }
    return ret;
  }

  public short getShort() {
    // SHORT is checked first. BYTE is sign-extended, and INTEGER or LONG keep their low 16 bits,
    // so 70000 gives 4464 (70000 minus 65536). A byte array yields its first byte, sign-extended.
    // Unmatched types return -1.
    short ret = -1;
    if(type.equals(Rsctype.SHORT)){
      ret = ((Short)value).shortValue();

    } else if(type.equals(Rsctype.BYTE)){
      ret = ((Byte)value).byteValue();

    } else if(type.equals(Rsctype.INTEGER)){
      ret = (short)((Integer)value).intValue();
    } else if(type.equals(Rsctype.LONG)){
      ret = (short)((Long)value).longValue();
    } else if(type.equals(Rsctype.BYTE_ARRAY) && size > 0){
      ret = ((byte[])value)[0];
    } else {
      new IllegalAccessException("Rsc.getShort(): current type="+type);
    }
    return ret;
  }

  public int   getInt() {
    // Narrower types widen with their sign, so byte -1 gives -1. LONG keeps its low 32 bits.
    // Unmatched types return -1.
    int ret = -1;
    if(type.equals(Rsctype.INTEGER)){
      ret = ((Integer)value).intValue();
    } else if(type.equals(Rsctype.BYTE)){
      ret = ((Byte)value).byteValue();

    } else if(type.equals(Rsctype.SHORT)){
      ret = ((Short)value).shortValue();
    } else if(type.equals(Rsctype.LONG)){
      ret = (int)((Long)value).longValue();

    } else if(type.equals(Rsctype.BYTE_ARRAY) && size > 0){
      ret = ((byte[])value)[0];
    } else {
      new IllegalAccessException("Rsc.getInt(): current type="+type);
    }
    return ret;
  }

  public long  getLong() {
    // Every narrower type widens with its sign, so short -2 gives -2L. Unmatched types return -1.
    long ret = -1;
    if(type.equals(Rsctype.LONG)){
      ret = ((Long)value).longValue();
    } else if(type.equals(Rsctype.BYTE)){
      ret = ((Byte)value).byteValue();

    } else if(type.equals(Rsctype.SHORT)){
      ret = ((Short)value).shortValue();
    } else if(type.equals(Rsctype.INTEGER)){
      ret = ((Integer)value).intValue();
    } else if(type.equals(Rsctype.BYTE_ARRAY) && size > 0){
      ret = ((byte[])value)[0];
    } else {
      new IllegalAccessException("Rsc.getLong(): current type="+type);
    }
    return ret;
  }

  public byte[] getBytes() {
    // For BYTE_ARRAY the stored array itself is returned, so changes to it alter this object's
    // value. Any other type gives a new one-element array built from getByte.
    if(type.equals(Rsctype.BYTE_ARRAY)){
      return (byte[])value;
    }
    return new byte[]{ getByte() };
  }

  // setter
  public void set(byte new_value) {
    // Widening into SHORT, INTEGER or LONG keeps the sign of new_value. BYTE_ARRAY has no branch
    // here.
    if(type.equals(Rsctype.BYTE)){
      value = new Byte(new_value);
    } else if(type.equals(Rsctype.SHORT)){
      value = new Short(new_value);
    } else if(type.equals(Rsctype.INTEGER)){
      value = new Integer(new_value);
    } else if(type.equals(Rsctype.LONG)){
      value = new Long(new_value);
    } else {
      new IllegalAccessException("Rsc.set(byte): current type="+type);
    }
  }

  public void set(short new_value) {
    if(type.equals(Rsctype.SHORT)){
      value = new Short(new_value);
    } else if(type.equals(Rsctype.BYTE)){
      value = new Byte((byte)new_value);
    } else if(type.equals(Rsctype.INTEGER)){
      value = new Integer(new_value);
    } else if(type.equals(Rsctype.LONG)){
      value = new Long(new_value);
    } else {
      new IllegalAccessException("Rsc.set(short): current type="+type);
    }
  }

  public void set(int new_value) {

    // Narrower targets keep only the low bits: 0x1234 stored into a BYTE resource becomes 0x34. An
    // unsupported type, such as BYTE_ARRAY or NULL, throws IllegalArgumentException.
    if(type.equals(Rsctype.INTEGER)){
      value = new Integer(new_value);
    } else if(type.equals(Rsctype.SHORT)){
      value = new Short((short)new_value);
    } else if(type.equals(Rsctype.BYTE)){
      value = new Byte((byte)new_value);
    } else if(type.equals(Rsctype.LONG)){
      value = new Long(new_value);
    } else {
      throw new IllegalArgumentException("Rsc.set(int): current type="+type);
    }
  }

  public void set(long new_value){
    // Works like set(int): each narrower target keeps only the low bits of new_value, and an
    // unsupported type throws.
    if(type.equals(Rsctype.LONG)){
      value = new Long(new_value);
    } else if(type.equals(Rsctype.SHORT)){
      value = new Short((short)new_value);
    } else if(type.equals(Rsctype.INTEGER)){
      value = new Integer((int)new_value);
    } else if(type.equals(Rsctype.BYTE)){
      value = new Byte((byte)new_value);
    } else {
      throw new IllegalArgumentException("Rsc.set(long): current type="+type);
    }
  }

  public void set(byte new_value[]){
    // Copies element by element into the existing array, so value must already hold a size-byte
    // array, normally loaded by read. A length other than size throws.
    if(type.equals(Rsctype.BYTE_ARRAY)){
      if(new_value.length == size){
	for(int i = 0; i < size; i++){
	  ((byte[])value)[i] = new_value[i];
	}
      }else {
	throw new IllegalArgumentException("Rsc.set(byte[]): size="+size);
      }
    } else {
      throw new IllegalArgumentException("Rsc.set(byte[]): current type="+type);
    }
  }

  //internal: called from RscImpl.getLengthAndTypeController()
  public void setType(Rsctype type){
    // The type changes only while it is still NULL, so a resource keeps the first type it is
    // given.
    if(this.type.equals(Rsctype.NULL)){
      this.type = type;
    }else {
      new IllegalAccessException("Rsc.setType(): current type="+this.type);
    }
  }



  // for debug
  public String toString() {
    // For example, chain 3 and link 7 print as "Rsc{3-7}".
    return "Rsc{"+chain_no+"-"+link_no+"}";
  }

  /// READONLY fields
  private int       chain_no;
  private int       link_no;

  // initialized by getLengthAndType().
  private Rsctype       type;  // NULL | BYTE | SHORT | INTEGER | LONG | BYTE_ARRAY
  private int           size;
  private boolean       signed;
  private boolean       string;
  private long          min_value; //  -1 --> none.
  private long          max_value;

  //value is array of byte in case type == BYTE_ARRAY.
  private Object        value; // initially is null.

}
