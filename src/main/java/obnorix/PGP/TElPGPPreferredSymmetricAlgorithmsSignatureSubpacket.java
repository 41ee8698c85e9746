/*
 * Stores an ordered list of one-byte preference codes for a signature subpacket and translates it
 * between a byte buffer and the object. loadFromBuffer takes a leading run of buffer bytes as the
 * list. saveToBuffer writes the list out or reports its length through Offset[0]. The indexed get
 * and set calls stay inside the count managed by setPreferredCount. assign and assignTo duplicate
 * the list between instances of this class, and create goes through a proc-var bound to
 * create__fpcvirtualclassmethod__.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElPGPPreferredSymmetricAlgorithmsSignatureSubpacket extends TElPGPSignatureSubpacket 
{
	byte [] FPreferred;

  
	static {
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * The one-element array lets releaseArray swap the field's reference. The result is written
	 * back to FPreferred before super.Destroy runs.
	 */
	public void Destroy()
	{
		byte[][] dummy_FPreferred = new byte[1][];
		system.fpc_initialize_array_dynarr(dummy_FPreferred, 0);
		dummy_FPreferred[0] = FPreferred;
		SBUtils.releaseArray(dummy_FPreferred);
		FPreferred = dummy_FPreferred[0];
		super.Destroy();
	}
	
	/**
	 * The base class copies its part before the type is checked, so a failed call can leave this
	 * object partly updated.
	 */
	public void assign(TObject Source) 
	{
		super.assign(Source);
		if (!(Source instanceof TElPGPPreferredSymmetricAlgorithmsSignatureSubpacket)) {
			throw new EElPGPInvalidTypeCastException("Invalid type cast");
		}
		FPreferred = SBStrUtils.copy(((TElPGPPreferredSymmetricAlgorithmsSignatureSubpacket) Source).FPreferred);
	}

	/**
	 * Every copy goes through dest.assign(this); any destination of another class is refused with
	 * the cast exception.
	 */
	public void assignTo(TObject dest)
	{
		if (dest instanceof TElPGPPreferredSymmetricAlgorithmsSignatureSubpacket) {
			((TElPGPPreferredSymmetricAlgorithmsSignatureSubpacket) dest).assign(this);
		} else {
			throw new EElPGPInvalidTypeCastException("Invalid type cast");
		}
	}

  
	byte getPacketType()  {
		return  (byte) 11;
	}

	/**
	 * Offset is the length of the list to load: the list is resized to Offset bytes and filled
	 * from the beginning of Buffer, so Offset 2 reads Buffer[0] and Buffer[1].
	 */
	protected void loadFromBuffer(byte[] Buffer, int Offset)
	{
		FPreferred = (byte[]) system.fpc_setlength_dynarr_generic(FPreferred,
				new byte[Offset], false, true);
		SBBufferUtils.sbMove(Buffer, 0, FPreferred, 0, Offset);
	}

	/**
	 * Offset[0] is read as the space available and overwritten with the list length. For 2 entries
	 * and Offset[0] of 1 the buffer is left alone and Offset[0] becomes 2; a null or empty
	 * Buffer[0] likewise only reports the length.
	 */
	protected void saveToBuffer(byte[][] Buffer, int[] Offset)
	{
		int Len;
		if (FPreferred != null) {
			Len = FPreferred.length;
		} else {
			Len = 0;
		}
		boolean cpls = Buffer[0] != null && (Buffer[0] != null ? Buffer[0].length : 0) != 0 && Offset[0] >= Len;
		if(cpls) {
			SBBufferUtils.sbMove(FPreferred, 0, Buffer[0], 0,
					Len);
			Offset[0] = Len;
		}else{
			Offset[0] = Len;
		}

	}

  
	/**
	 * An out-of-range index is dropped without error; call setPreferredCount first to make room.
	 */
	public final void setPreferred(int Idx, byte Value) {
		int _PreferredCnt;
		Value = (byte) (Value & 0xFF);
		_PreferredCnt = (FPreferred != null ? FPreferred.length : 0);
		if (_PreferredCnt <= Idx) {
			return;
		}
		FPreferred[Idx] = Value;
	}
  
	/**
	 * Past the last entry the result is 0, the same as a zero entry inside the list.
	 */
	public final byte getPreferred(int Idx) {
		byte Result = (byte) 0;
		int _PreferredCnt;
		_PreferredCnt = (FPreferred != null ? FPreferred.length : 0);
		if (_PreferredCnt <= Idx) {
			return Result;
		}
		Result = (byte) (FPreferred[Idx] & 0xFF);
		return Result;
	}
  
	/**
	 * Growing from 3 to 6 zeroes indices 3, 4 and 5 and leaves indices 0 to 2 as the resize
	 * returned them. The guard keeps the do-while, which always runs once, from writing when the
	 * list shrinks or stays the same size.
	 */
	public final void setPreferredCount(int Value) {
		int OldLength;
		int i;
		OldLength = (FPreferred != null ? FPreferred.length : 0);
		FPreferred = (byte[]) system.fpc_setlength_dynarr_generic(FPreferred,
				new byte[Value], false, true);
		if (OldLength < Value) {
			i = OldLength;
			do {
				FPreferred[i] = 0;
				i++;
			} while (!(i > Value - 1));
		}
	}
  
	public final int getPreferredCount() {
		int Result = 0;
		Result = (FPreferred != null ? FPreferred.length :
				0);
		return Result;
	}

  
  
	/**
	 * Method receives a deep copy of a proc-var bound by name to create__fpcvirtualclassmethod__
	 * on RTTIOBJECT and is then invoked with no arguments.
	 */
	public static TElPGPPreferredSymmetricAlgorithmsSignatureSubpacket create(Class<? 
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
          public TElPGPPreferredSymmetricAlgorithmsSignatureSubpacket invoke()
          {
             return (TElPGPPreferredSymmetricAlgorithmsSignatureSubpacket) invokeObjectFunc(new Object[0]);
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
	 * The class argument is not used; a new instance with a null list, and so a count of 0, is
	 * returned.
	 */
	public static TElPGPPreferredSymmetricAlgorithmsSignatureSubpacket create__fpcvirtualclassmethod__(Class<? 
			extends TElPGPSignatureSubpacket> RTTIOBJECT)
	{
		TElPGPPreferredSymmetricAlgorithmsSignatureSubpacket Result = new TElPGPPreferredSymmetricAlgorithmsSignatureSubpacket();
		return Result;
	}

    public static  void fpc_init_typed_consts_helper() {   
    }

}
