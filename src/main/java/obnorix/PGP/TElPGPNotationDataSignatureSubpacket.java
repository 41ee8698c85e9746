/*
 * Holds a named value carried in a signature subpacket of type 20 and converts it to and from its
 * byte form. loadFromBuffer parses an 8-byte header and then the UTF-8 name and value. The header
 * is a flags byte whose top bit marks the value as human-readable, three zero bytes, and
 * big-endian 16-bit name and value lengths. saveToBuffer writes the same layout back and also
 * serves as a size query, so a caller can call it once to learn the length and again with a buffer
 * that large. assign copies all three fields from another instance, and create routes construction
 * through the class's static factory.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElPGPNotationDataSignatureSubpacket extends TElPGPSignatureSubpacket 
{
	/**
	 * Each string field is passed to SBUtils.releaseString in a one-element array, and whatever
	 * that leaves in the slot is written back before the base class is destroyed.
	 */
	public void Destroy() {
		String[] t;
		t = new String[1];
		system.fpc_initialize_array_unicodestring(t, 0); 		
		t[0] = FName;
		SBUtils.releaseString(t);
		FName = t[0];
		t = new String[1];
		system.fpc_initialize_array_unicodestring(t, 0); 		
		t[0] = FValue;
		SBUtils.releaseString(t);
		FValue = t[0];
		super.Destroy();
	}


  /**
   * Set from the top bit of the first header byte and saved as 0x80 when true or 0 when false, so
   * no other flag bits read in are kept.
   */
  boolean FHumanReadable;
  String FName = "";
  String FValue = "";

  static {
    fpc_init_typed_consts_helper();
  }
  
  public void assign(TObject source) {
    super.assign(source);
    if (!(source instanceof TElPGPNotationDataSignatureSubpacket)) throw new EElPGPInvalidTypeCastException("Invalid type cast");
    TElPGPNotationDataSignatureSubpacket other = (TElPGPNotationDataSignatureSubpacket)source;
    
    FHumanReadable = other.FHumanReadable;
    FName = SBStrUtils.copy(other.FName);
    FValue = SBStrUtils.copy(other.FValue);
  }

  public void assignTo(TObject dest) {
    if (!(dest instanceof TElPGPNotationDataSignatureSubpacket)) throw new EElPGPInvalidTypeCastException("Invalid type cast");
    TElPGPNotationDataSignatureSubpacket target = (TElPGPNotationDataSignatureSubpacket)dest;
    target.assign(this);
  }

  protected void loadFromBuffer(byte[] buf, int size) {
    int nameLen, valueLen = 0;
    byte[] t;
    t = new byte[0];
    
    // Eight bytes is the fixed header, so shorter input cannot hold the two length fields read
    // below.
    if (size < 8) 
      throw new EElPGPInvalidSignatureSubpacketException("Invalid signature subpacket");
    if ((buf[0] & 0x80) != 0x80)
      FHumanReadable = false;
    else 
      FHumanReadable = true;
    // Only the top bit of the first byte is read; the next three header bytes must all be zero or
    // the subpacket is rejected.
    if (buf[1] != 0 || buf[2] != 0 || buf[3] != 0) 
      throw new EElPGPInvalidSignatureSubpacketException("Invalid signature subpacket");
    nameLen = (((buf[4] & 0xFF)) << 8) | ((buf[5] & 0xFF));
    valueLen = (((buf[6] & 0xFF)) << 8) | ((buf[7] & 0xFF));    
    // Example: nameLen 3 and valueLen 5 need 16 bytes, so size 15 throws; with size 16 or more,
    // any bytes past the value are ignored.
    if (nameLen + valueLen + 8 > size)
      throw new EElPGPInvalidSignatureSubpacketException("Invalid signature subpacket");    
        
    t = (byte[])system.fpc_setlength_dynarr_generic(t, new byte[nameLen], false, true);
    SBBufferUtils.sbMove(buf, 8, t, 0, nameLen);
    FName = SBStrUtils.utf8ToStr(t);    
    
    // The value starts right after the name, at offset 8 + nameLen.
    t = (byte[])system.fpc_setlength_dynarr_generic(t, new byte[valueLen], false, true);
    SBBufferUtils.sbMove(buf, 8 + nameLen, t, 0, valueLen);
    FValue = SBStrUtils.utf8ToStr(t);    
    
    byte[][] ta = new byte[1][];
	system.fpc_initialize_array_dynarr(ta, 0); 		
	ta[0] = t;
	SBUtils.releaseArray(ta);
	t = ta[0];        
  }

  protected void saveToBuffer(byte[][] buf, int[] size) {    
    int nameLen, valueLen, bufLen = 0;
    byte[] t;
    t = new byte[0];
    
    try {
      nameLen = 0;
      t = SBStrUtils.strToUTF8(FName);
      if (t != null) nameLen = t.length;
      valueLen = 0;
      t = SBStrUtils.strToUTF8(FValue);
      if (t != null) valueLen = t.length;
      bufLen = 8 + nameLen + valueLen;
      // Size query: with an empty buffer or a size[0] below the needed length, only size[0] is set
      // and nothing is written. Example: name "ab" and value "xyz" give bufLen 13, so a call with
      // size[0] of 0 returns 13.
      if ((buf[0] == null ? 0 : buf[0].length) == 0 || size[0] < bufLen) {
        size[0] = bufLen;
        return;
      }
            
      // These limits are checked only once a buffer is supplied, because each length must fit the
      // two-byte field written below.
      if (nameLen > 65535) throw new EElPGPInvalidSignatureSubpacketException("Invalid signature subpacket");
      if (valueLen > 65535) throw new EElPGPInvalidSignatureSubpacketException("Invalid signature subpacket");      
      if (!FHumanReadable) buf[0][0] = (byte)0; else buf[0][0] = (byte)0x80;
      buf[0][1] = (byte)0; 
      buf[0][2] = (byte)0;
      buf[0][3] = (byte)0;
      // Big-endian split: a nameLen of 300 is written as 0x01 then 0x2C.
      buf[0][4] = (byte)((nameLen >>> 8) & 0xFF);
      buf[0][5] = (byte)(nameLen & 0xFF);
      buf[0][6] = (byte)((valueLen >>> 8) & 0xFF);
      buf[0][7] = (byte)(valueLen & 0xFF);      
            
      // t was reused for both strings, so each is encoded again here; nameLen and valueLen from
      // the first encoding decide how many bytes are copied.
      t = SBStrUtils.strToUTF8(FName);
      SBBufferUtils.sbMove(t, 0, buf[0], 8, nameLen);
      
      t = SBStrUtils.strToUTF8(FValue);
      SBBufferUtils.sbMove(t, 0, buf[0], 8 + nameLen, valueLen);
                  
      size[0] = bufLen;      
    }
    finally {    	
      // Placed in finally so the scratch array is also handed to SBUtils.releaseArray on the early
      // size-query return and when a length check throws.
      byte[][] ta = new byte[1][];
  	  system.fpc_initialize_array_dynarr(ta, 0); 		
  	  ta[0] = t;
  	  SBUtils.releaseArray(ta);
  	  t = ta[0];      	
    }
  }

  byte getPacketType() {
    return (byte)20;
  }

  public boolean getHumanReadable() {
    return this.FHumanReadable;
  }

  public String getName() {
    return this.FName;
  }

  public String getValue() {
    return this.FValue;
  }

  public void setHumanReadable(boolean Value) {
    this.FHumanReadable = Value;
  }

  public void setName(String Value) {
    this.FName = Value;
  }

  public void setValue(String Value) {
    this.FValue = Value;
  }

  /**
   * Builds a method reference to create__fpcvirtualclassmethod__ on selfClass, copies it into
   * holder and calls it, so the factory of the given class produces the instance, which is then
   * cast to this class.
   */
  public static TElPGPNotationDataSignatureSubpacket create(Class<? extends TElPGPSignatureSubpacket> selfClass) {
	    // dispatches to create__fpcvirtualclassmethod__ of the given class
	    VirtualClassMethodHolder holder = new VirtualClassMethodHolder();
	    FpcBaseProcVarType method = new VirtualClassMethodHolder(selfClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
	    method.fpcDeepCopy(holder);
	    return holder.invoke();
	}

  public static TElPGPNotationDataSignatureSubpacket create__fpcvirtualclassmethod__(Class<? extends TElPGPSignatureSubpacket> selfClass) {
	    return new TElPGPNotationDataSignatureSubpacket();
  }
  public static void fpc_init_typed_consts_helper(){
    
  }
  /**
   * Adapts FpcBaseProcVarType so that invoke calls the bound method with no arguments and casts
   * the returned object.
   */
  private static final class VirtualClassMethodHolder extends FpcBaseProcVarType {
    public VirtualClassMethodHolder() {
		}
		public VirtualClassMethodHolder(Object target, String methodName, Class[] parameterTypesWithoutSelf) {
			super(target, methodName, parameterTypesWithoutSelf);
		}
		public VirtualClassMethodHolder(TMethod method) {
			super(method);
		}
    	public final TElPGPNotationDataSignatureSubpacket invoke() {
    		return (TElPGPNotationDataSignatureSubpacket) invokeObjectFunc(new Object[0]);
		}
	}
}
