/*
 * Represents a packet of type 4 whose 13-byte body records a version, a signature class, a hash
 * algorithm, a public-key algorithm, an 8-byte key ID and a nested flag. bodyLoaded parses FBuffer
 * into these fields. beforeSave lays them out again, in the same order, in FInternalBuffer. The
 * getters and setters touch only the parsed fields, and the byte form is rebuilt by beforeSave.
 * assign copies the fields, the raw body and the key ID from another instance.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;

public class TElPGPOnePassSignatureEntity extends TElPGPEntity 
{
	
	/**
	 * FKeyID is allocated once here at 8 bytes; setKeyID and assign copy into this array rather
	 * than replacing it.
	 */
	public TElPGPOnePassSignatureEntity() {
		super();		
		FPacketType = (byte)4;
		this.FKeyID = new byte[8];
	}
	
	public void Destroy() {
		super.Destroy();
	}
	
	
  protected byte FVersion;
  protected byte FSignatureClass;
  /**
   * Kept as an int but read from and written to a single byte, so only 0 to 255 survive a save;
   * for example, 264 would be written as 8.
   */
  protected int FHashAlgorithm;
  protected int FPublicKeyAlgorithm;
  protected byte[] FKeyID;
  protected byte FNested;  

  static {
    fpc_init_typed_consts_helper();
  }
  
  public void assign(TObject source) {
    super.assign(source);
    if (!(source instanceof TElPGPOnePassSignatureEntity)) throw new EElPGPInvalidTypeCastException("Invalid type cast");
    TElPGPOnePassSignatureEntity other = (TElPGPOnePassSignatureEntity)source;
    
    FVersion = (byte)(other.FVersion & 0xFF);
    FSignatureClass = (byte)(other.FSignatureClass & 0xFF);
    FHashAlgorithm = other.FHashAlgorithm;
    FPublicKeyAlgorithm = other.FPublicKeyAlgorithm;    
    FNested = (byte)(other.FNested & 0xFF);
    
    // The raw body is resized to the source's length and copied whole, so FBuffer matches the
    // source byte for byte.
    FBuffer = (byte[])system.fpc_setlength_dynarr_generic(FBuffer, new byte[(other.FBuffer == null ? 0 : other.FBuffer.length)], false, true);
    SBBufferUtils.sbMove(other.FBuffer, 0, FBuffer, 0, (FBuffer == null ? 0 : FBuffer.length) - 0);
                
    // Copies into the 8-byte FKeyID array that the constructor allocated.
    SBBufferUtils.sbMove(other.FKeyID, 0, this.FKeyID, 0, 8);
  }

  public void assignTo(TObject dest) {
    if (!(dest instanceof TElPGPOnePassSignatureEntity)) throw new EElPGPInvalidTypeCastException("Invalid type cast");
    TElPGPOnePassSignatureEntity target = (TElPGPOnePassSignatureEntity)dest;
    target.assign(this);
  }  
  
  protected void bodyLoaded() {    
    // All fields sit at fixed offsets 0 to 12, so a body of fewer than 13 bytes is rejected, and
    // bytes past offset 12 are ignored.
    if ((FBuffer == null ? 0 : FBuffer.length) < 13) 
      throw new EElPGPInvalidPacketException("Invalid PGP packet");    
    
    FVersion = (byte)(FBuffer[0] & 0xFF);
    FSignatureClass = (byte)(FBuffer[1] & 0xFF);
    // Masking with 0xFF reads the byte as unsigned, so 0xFE gives 254 rather than -2.
    FHashAlgorithm = FBuffer[2] & 0xFF;
    FPublicKeyAlgorithm = FBuffer[3] & 0xFF;    
    
    // Bytes 4 to 11 hold the key ID.
    SBBufferUtils.sbMove(FBuffer, 4, FKeyID, 0, 8);
    FNested = (byte)(FBuffer[12] & 0xFF);  
  }

  protected void beforeSave() {    
    // The body is rebuilt at exactly 13 bytes, using the same offsets that bodyLoaded reads.
    FInternalBuffer = (byte[])system.fpc_setlength_dynarr_generic(FInternalBuffer, new byte[13], false, true);
    FInternalBuffer[0] = (byte)(FVersion & 0xFF);
    FInternalBuffer[1] = (byte)(FSignatureClass & 0xFF);
    FInternalBuffer[2] = (byte)(FHashAlgorithm & 0xFF);
    FInternalBuffer[3] = (byte)(FPublicKeyAlgorithm & 0xFF);    
    SBBufferUtils.sbMove(FKeyID, 0, FInternalBuffer, 4, 8);
    // A nested value loaded or set is kept when the packet is saved.
    FInternalBuffer[12] = (byte)(FNested & 0xFF);
  }

  public int getHashAlgorithm() {
    return this.FHashAlgorithm;
  }  
  public byte[] getKeyID() {
    // A fresh array is returned, so callers cannot change FKeyID through the result.
    byte[] result = new byte[8];
    system.fpc_copy_shallow_array(this.FKeyID, result, -1, -1);
    return result;
  }

  public byte getNested() {
    return (byte)(this.FNested & 0xFF);
  }

  public int getPublicKeyAlgorithm() {
    return this.FPublicKeyAlgorithm;
  }

  public byte getSignatureClass() {
    return (byte)(this.FSignatureClass & 0xFF);
  }

  public byte getVersion() {
    return (byte)(this.FVersion & 0xFF);
  }

  /**
   * Only packet type 4 is accepted, which matches the FPacketType set in the constructor.
   */
  protected boolean isValidType(byte t) {
    return (((int)t & 0xFF) == 4);
  }

  public void setHashAlgorithm(int Value) {
    this.FHashAlgorithm = Value;
  }

  public void setKeyID(byte[] Value) {
	system.fpc_copy_shallow_array(Value, this.FKeyID, -1, -1);
  }

  public void setNested(byte Value) {
    this.FNested = (byte)(Value & 0xFF);
  }

  public void setPublicKeyAlgorithm(int Value) {
    this.FPublicKeyAlgorithm = Value;
  }

  public void setSignatureClass(byte Value) {
    this.FSignatureClass = (byte)(Value & 0xFF);
  }

  public void setVersion(byte Value) {    
    this.FVersion = (byte)(Value & 0xFF);
  }

  public static TElPGPOnePassSignatureEntity create(Class<? extends TElPGPEntity> selfClass) {
	    // dispatches to create__fpcvirtualclassmethod__ of the given class
	    VirtualClassMethodHolder holder = new VirtualClassMethodHolder();
	    FpcBaseProcVarType method = new VirtualClassMethodHolder(selfClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
	    method.fpcDeepCopy(holder);
	    return holder.invoke();
	}

 public static TElPGPOnePassSignatureEntity create__fpcvirtualclassmethod__(Class<? extends TElPGPEntity> selfClass) {
	    return new TElPGPOnePassSignatureEntity();
 }
  public static void fpc_init_typed_consts_helper(){
    
  }
  
  private static final class VirtualClassMethodHolder extends FpcBaseProcVarType {
    public VirtualClassMethodHolder() {
		}
		public VirtualClassMethodHolder(Object target, String methodName, Class[] parameterTypesWithoutSelf) {
			super(target, methodName, parameterTypesWithoutSelf);
		}
		public VirtualClassMethodHolder(TMethod method) {
			super(method);
		}
    	public final TElPGPOnePassSignatureEntity invoke() {
    		return (TElPGPOnePassSignatureEntity) invokeObjectFunc(new Object[0]);
		}
	}
}
