/*
 * Holds a URL carried in a signature subpacket of type 26 and converts it to and from UTF-8 bytes,
 * with no header or length field. loadFromBuffer decodes the whole buffer into FURL. saveToBuffer
 * writes the encoded URL back, but first acts as a size query when the caller's buffer is empty or
 * too small. assign copies the URL from another instance, and create routes construction through
 * the class's static factory.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElPGPPolicyURLSignatureSubpacket extends TElPGPSignatureSubpacket 
{
	/**
	 * FURL is passed to SBUtils.releaseString in a one-element array, and the slot's contents are
	 * written back before the base class is destroyed.
	 */
	public void Destroy() {
		String[] t;
		t = new String[1];
		system.fpc_initialize_array_unicodestring(t, 0); 		
		t[0] = FURL;
		SBUtils.releaseString(t);
		FURL = t[0];
		super.Destroy();
	}
	
	
  String FURL = "";

  static {
    fpc_init_typed_consts_helper();
  }
  
  public void assign(TObject source) {
    super.assign(source);
    if (!(source instanceof TElPGPPolicyURLSignatureSubpacket)) throw new EElPGPInvalidTypeCastException("Invalid type cast");
    TElPGPPolicyURLSignatureSubpacket other = (TElPGPPolicyURLSignatureSubpacket)source;
    
    FURL = SBStrUtils.copy(other.FURL);
  }

  public void assignTo(TObject dest) {
    if (!(dest instanceof TElPGPPolicyURLSignatureSubpacket)) throw new EElPGPInvalidTypeCastException("Invalid type cast");
    TElPGPPolicyURLSignatureSubpacket target = (TElPGPPolicyURLSignatureSubpacket)dest;
    target.assign(this);
  }

  protected void loadFromBuffer(byte[] buf, int size) {    
    // Decodes all of buf without consulting size, so the string spans the array's full length.
    FURL = SBStrUtils.utf8ToStr(buf);    
  }

  protected void saveToBuffer(byte[][] buf, int[] size) {    
    byte[] t = SBStrUtils.strToUTF8(FURL);
    // A null encoding counts as length 0.
    int bufLen = (t != null ? t.length : 0);
    // Example: for a 10-byte URL, a call with size[0] of 4 only sets size[0] to 10 and returns; a
    // second call with a buffer of at least 10 bytes and size[0] of 10 copies the bytes to offset
    // 0.
    if ((buf[0] == null ? 0 : buf[0].length) == 0 || size[0] < bufLen) {
      size[0] = bufLen;
      return;
    }    
    SBBufferUtils.sbMove(t, 0, buf[0], 0, bufLen-0);
    size[0] = bufLen;    
  }

  byte getPacketType() {
    return (byte)26;
  }

  public String getURL() {
    return this.FURL;
  }

  public void setURL(String Value) {
    this.FURL = Value;
  }

  /**
   * Builds a method reference to create__fpcvirtualclassmethod__ on selfClass, copies it into
   * holder and calls it, so the factory of the given class produces the instance, which is then
   * cast to this class.
   */
  public static TElPGPPolicyURLSignatureSubpacket create(Class<? extends TElPGPSignatureSubpacket> selfClass) {
	    // dispatches to create__fpcvirtualclassmethod__ of the given class
	    VirtualClassMethodHolder holder = new VirtualClassMethodHolder();
	    FpcBaseProcVarType method = new VirtualClassMethodHolder(selfClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
	    method.fpcDeepCopy(holder);
	    return holder.invoke();
	}

 public static TElPGPPolicyURLSignatureSubpacket create__fpcvirtualclassmethod__(Class<? extends TElPGPSignatureSubpacket> selfClass) {
	    return new TElPGPPolicyURLSignatureSubpacket();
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
    	public final TElPGPPolicyURLSignatureSubpacket invoke() {
    		return (TElPGPPolicyURLSignatureSubpacket) invokeObjectFunc(new Object[0]);
		}
	}
}
