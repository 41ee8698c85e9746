/*
 * Holds a key server URL string for a signature subpacket and converts it to and from bytes
 * through the UTF-8 helpers. loadFromBuffer decodes a buffer into FURL. saveToBuffer encodes FURL
 * and follows the capacity-in, length-out protocol on Offset[0]. getURL and setURL read and
 * replace the string directly. assign and assignTo copy the URL between two instances, and create
 * reaches create__fpcvirtualclassmethod__ through a name-bound proc-var.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElPGPPreferredKeyServerSignatureSubpacket extends TElPGPSignatureSubpacket 
{
	String FURL;

  
	static {
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * The string is released through a one-element array so releaseString can replace the
	 * reference, then read back into FURL before the base Destroy.
	 */
	public void Destroy()
	{
		String[] dummy_FURL = new String[1];
		system.fpc_initialize_array_unicodestring(dummy_FURL, 0);
		dummy_FURL[0] = FURL;
		SBUtils.releaseString(dummy_FURL);
		FURL = dummy_FURL[0];
		super.Destroy();
	}
	
	/**
	 * Because super.assign runs first, a Source of another class still goes through the base
	 * assign before the cast exception is raised.
	 */
	public void assign(TObject Source) 
	{
		super.assign(Source);
		if (!(Source instanceof TElPGPPreferredKeyServerSignatureSubpacket)) {
			throw new EElPGPInvalidTypeCastException("Invalid type cast");
		}
		FURL = SBStrUtils.copy(((TElPGPPreferredKeyServerSignatureSubpacket) Source).FURL);
	}

	public void assignTo(TObject dest)
	{
		if (dest instanceof TElPGPPreferredKeyServerSignatureSubpacket) {
			((TElPGPPreferredKeyServerSignatureSubpacket) dest).assign(this);
		} else {
			throw new EElPGPInvalidTypeCastException("Invalid type cast");
		}
	}

  
	byte getPacketType()  {
		return  (byte) 24;
	}

	/**
	 * Offset plays no part here; the whole Buffer is decoded, so it must hold only the URL bytes.
	 */
	protected void loadFromBuffer(byte[] Buffer, int Offset)
	{
		FURL = SBStrUtils.utf8ToStr(Buffer);
	}

	/**
	 * The encoding is rebuilt on every call, and Offset[0] reports its byte count. With an 8-byte
	 * encoding and Offset[0] of 6 nothing is copied and Offset[0] becomes 8; with Offset[0] of 8
	 * or more the bytes go to the start of Buffer[0].
	 */
	protected void saveToBuffer(byte[][] Buffer, int[] Offset)
	{
		byte[] U8 = SBStrUtils.strToUTF8(FURL);
		int Len;
		if (U8 != null) {
			Len = U8.length;
		} else {
			Len = 0;
		}
		boolean cpls = Buffer[0] != null && (Buffer[0] != null ? Buffer[0].length : 0) != 0 && Offset[0] >= Len;
      if(cpls){
			SBBufferUtils.sbMove(U8, 0, Buffer[0], 0, Len);
			Offset[0] = Len;
			// The temporary encoding is released only after its bytes have been copied into
			// Buffer[0].
			byte[][] dummy_U8 = new byte[1][];
			system.fpc_initialize_array_dynarr(dummy_U8, 0);
			dummy_U8[0] = U8;
			SBUtils.releaseArray(dummy_U8);
			byte[] dummy_U8_1 = dummy_U8[0];
		}else{
        Offset[0] = Len;
       }
	}

  
	/**
	 * FURL starts as an empty string rather than null.
	 */
	public TElPGPPreferredKeyServerSignatureSubpacket() {
		super();
		FURL = "";
	}

  
  
	public static TElPGPPreferredKeyServerSignatureSubpacket create(Class<? 
			extends TElPGPSignatureSubpacket> RTTIOBJECT)
	{
		VirtualCreateProcVar Method = new VirtualCreateProcVar();
		(new VirtualCreateProcVar(RTTIOBJECT,
				"create__fpcvirtualclassmethod__", new Class[]{Class.class})).fpcDeepCopy(Method);
		return Method.invoke();
	}
    private static final class VirtualCreateProcVar extends FpcBaseProcVarType
    {
          public VirtualCreateProcVar()
          {
          }
          public TElPGPPreferredKeyServerSignatureSubpacket invoke()
          {
             return (TElPGPPreferredKeyServerSignatureSubpacket) invokeObjectFunc(new Object[0]);
          }
          public VirtualCreateProcVar(Object aobj1, String s1, Class aclass[])
          {
              super(aobj1,s1,aclass);
          }
          
          public VirtualCreateProcVar(TMethod tmethod) {
             super(tmethod);
          }
    }
 

	
 
	
	/**
	 * RTTIOBJECT is ignored; the new instance carries the empty URL set by the constructor.
	 */
	public static TElPGPPreferredKeyServerSignatureSubpacket create__fpcvirtualclassmethod__(Class<? 
			extends TElPGPSignatureSubpacket> RTTIOBJECT)
	{
		TElPGPPreferredKeyServerSignatureSubpacket Result = new TElPGPPreferredKeyServerSignatureSubpacket();
		return Result;
	}

    public static  void fpc_init_typed_consts_helper() {   
    }

	public String getURL() {
		return FURL;
	}
   
	/**
	 * The value is stored as given, and saveToBuffer encodes whatever is held at that time.
	 */
	public void setURL(String value){
		FURL = value;
	}
}
