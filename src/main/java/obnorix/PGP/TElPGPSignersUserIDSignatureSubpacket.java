/*
 * Stores a signer's user ID as a PGP signature subpacket of type 28. loadFromBuffer decodes raw
 * UTF-8 bytes into the string, and saveToBuffer encodes it back using a size-query convention: the
 * needed length is always reported, and bytes are copied only into a large enough buffer. assign
 * and assignTo copy the user ID only between instances of this class and throw for any other type.
 * create reaches the static factory through a reflective method wrapper.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElPGPSignersUserIDSignatureSubpacket extends TElPGPSignatureSubpacket
{
	/**
	 * Holds the user ID text, empty by default; loadFromBuffer replaces it and saveToBuffer reads
	 * it.
	 */
	String FUserID = "";
	
	/**
	 * Wraps a reflective reference to a static factory so create can call it as a function and
	 * cast the result to this class.
	 */
	final private static class CreateProcVar extends FpcBaseProcVarType
	{
	
	/**
	* @summary Invokes the represented method as a function and returns its result.
	*/
	public final TElPGPSignersUserIDSignatureSubpacket invoke()
	{
		return (TElPGPSignersUserIDSignatureSubpacket) invokeObjectFunc(new Object[]{});
	}
	
	public CreateProcVar()
	{
		super();
	}
	public CreateProcVar(TMethod m)
	{
		super(m);
	}
	public CreateProcVar(Object target, String methodName, Class paramTypes[])
	{
		super(target, methodName, paramTypes);
	}
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * The string goes to SBUtils.releaseString inside a one-element array so the helper can
	 * replace the reference, and the result is stored back before the base class is destroyed.
	 */
	public void Destroy()
	{
		String[] __tmp_local__String_1 = new String[1];
		system.fpc_initialize_array_unicodestring(__tmp_local__String_1,0);
		__tmp_local__String_1[0] = FUserID;
		SBUtils.releaseString(__tmp_local__String_1);
		FUserID = __tmp_local__String_1[0];
		super.Destroy();
		return;
	}
	
	/**
	 * The base part is copied by super.assign before the type check, so a source of another type
	 * still goes through super.assign before the exception is thrown.
	 */
	public void assign(TObject source)
	{
		TElPGPSignersUserIDSignatureSubpacket nSource;
		super.assign(source);
		if (source instanceof TElPGPSignersUserIDSignatureSubpacket)
		{
			{
				nSource = (TElPGPSignersUserIDSignatureSubpacket)((source instanceof TElPGPSignersUserIDSignatureSubpacket) ? source : null);
				this.FUserID = SBStrUtils.copy(nSource.FUserID);
			}
		}
		else
		throw new EElPGPInvalidTypeCastException("Invalid type cast");
	}
	
	/**
	 * Delegates to target.assign(this), so the copying rules exist only in assign.
	 */
	public void assignTo(TObject target)
	{
		TElPGPSignersUserIDSignatureSubpacket nTarget;
		if (target instanceof TElPGPSignersUserIDSignatureSubpacket)
		{
			{
				nTarget = (TElPGPSignersUserIDSignatureSubpacket)((target instanceof TElPGPSignersUserIDSignatureSubpacket) ? target : null);
				nTarget.assign(this);
			}
		}
		else
		throw new EElPGPInvalidTypeCastException("Invalid type cast");
	}
	
	byte getPacketType()
	{
		byte result;
		result = (byte)28;
		return result;
	}
	
	/**
	 * The length argument is not used; the whole array is decoded, so the caller must pass an
	 * array holding exactly the subpacket body.
	 */
	protected void loadFromBuffer(byte[] buffer, int length)
	{
		FUserID = SBStrUtils.utf8ToStr(buffer);
	}
	
	/**
	 * buffer[0] and length[0] are in/out. For user ID "Ann" (3 UTF-8 bytes): with a null buffer,
	 * length[0] becomes 3 and nothing is copied; with a 10-byte buffer and length[0] = 10, 3 bytes
	 * are copied and length[0] becomes 3.
	 */
	protected void saveToBuffer(byte[][] buffer, int[] length)
	{
		/*automatic private*/ byte[] str;
		/*automatic private*/ int l;
		l = 0;
		str = new byte[0];
		try
		{
			str = SBStrUtils.strToUTF8(FUserID);
			// A null encoding counts as zero bytes, so an empty user ID reports length 0.
			if (str != null)
			l = str.length;
			else
			l = 0;
			// copy only when a large enough buffer was supplied; the needed size is always reported
			if (((buffer[0] != null) ? buffer[0].length : 0) != 0 && length[0] >= l)
			{
				SBBufferUtils.sbMove(str,0,buffer[0],0,l);
				length[0] = l;
			}
			else
			length[0] = l;
		}
		finally
		{
			{
				// Runs in finally, so the temporary encoding is released through a one-element
				// holder even if encoding or the copy throws.
				byte[][] __tmp_local___DynArrayofByte_1__3 = new byte[1][];
				system.fpc_initialize_array_dynarr(__tmp_local___DynArrayofByte_1__3,0);
				__tmp_local___DynArrayofByte_1__3[0] = str;
				SBUtils.releaseArray(__tmp_local___DynArrayofByte_1__3);
				str = __tmp_local___DynArrayofByte_1__3[0];
			}
		}
	}
	
	/**
	 * Builds a method reference naming create__fpcvirtualclassmethod__ on cls with a Class
	 * parameter, invokes it, and casts the returned object to this class.
	 */
	public static TElPGPSignersUserIDSignatureSubpacket create(Class<? extends TElPGPSignatureSubpacket> cls)
	{
		CreateProcVar h__fpcvirtualclassmethod_8;
		CreateProcVar h__fpcvirtualclassmethod_8__2;
		h__fpcvirtualclassmethod_8__2 = new CreateProcVar(cls, "create__fpcvirtualclassmethod__",new Class[]{Class.class});
		h__fpcvirtualclassmethod_8 = h__fpcvirtualclassmethod_8__2;
		return h__fpcvirtualclassmethod_8.invoke();
	}
	
	/**
	 * The class argument is ignored; it always returns a new instance of this class with an empty
	 * user ID.
	 */
	public static TElPGPSignersUserIDSignatureSubpacket create__fpcvirtualclassmethod__(Class<? extends TElPGPSignatureSubpacket> __fpcvirtualclassparam_1_)
	{
		return new TElPGPSignersUserIDSignatureSubpacket();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public String getUserID()
	{
		return FUserID;
	}
	
	public void setUserID(String value)
	{
		FUserID = value;
	}
}
