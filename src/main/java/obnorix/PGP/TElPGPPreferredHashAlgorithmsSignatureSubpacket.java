/*
 * Keeps an ordered list of one-byte preference codes for a signature subpacket and converts it to
 * and from a raw byte buffer. loadFromBuffer sizes and fills the list. saveToBuffer either copies
 * it out or only reports the needed length in Offset[0]. getPreferred, setPreferred and the count
 * accessors work within the length that setPreferredCount sets. assign and assignTo copy the list
 * between two instances of this class, and create builds instances through a proc-var bound to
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

public class TElPGPPreferredHashAlgorithmsSignatureSubpacket extends TElPGPSignatureSubpacket 
{
	byte [] FPreferred;

  
	static {
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * releaseArray receives the field inside a one-element array so it can replace the reference.
	 * FPreferred is reassigned from that slot before the base class is destroyed.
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
	 * super.assign is called before the type test, so a mismatched Source is partly processed by
	 * the base class before the exception is thrown.
	 */
	public void assign(TObject Source) 
	{
		super.assign(Source);
		if (!(Source instanceof TElPGPPreferredHashAlgorithmsSignatureSubpacket)) {
			throw new EElPGPInvalidTypeCastException("Invalid type cast");
		}
		FPreferred = SBStrUtils.copy(((TElPGPPreferredHashAlgorithmsSignatureSubpacket) Source).FPreferred);
	}

	/**
	 * Reverses the direction of assign; a destination of another class raises the same cast
	 * exception.
	 */
	public void assignTo(TObject dest)
	{
		if (dest instanceof TElPGPPreferredHashAlgorithmsSignatureSubpacket) {
			((TElPGPPreferredHashAlgorithmsSignatureSubpacket) dest).assign(this);
		} else {
			throw new EElPGPInvalidTypeCastException("Invalid type cast");
		}
	}

  
	byte getPacketType()  {
		return  (byte) 21;
	}

	/**
	 * Offset serves as the number of bytes to take from the front of Buffer, and the list is
	 * resized to exactly that many entries; Offset 0 leaves an empty list.
	 */
	protected void loadFromBuffer(byte[] Buffer, int Offset)
	{
		FPreferred = (byte[]) system.fpc_setlength_dynarr_generic(FPreferred,
				new byte[Offset], false, true);
		SBBufferUtils.sbMove(Buffer, 0, FPreferred, 0, Offset);
	}

	/**
	 * The copy happens only if Buffer[0] is non-null, non-empty and Offset[0] is at least the list
	 * length. Either way Offset[0] ends as that length, so with 4 entries and a capacity of 3 the
	 * call writes nothing and returns 4.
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
      if(cpls){
			SBBufferUtils.sbMove(FPreferred, 0, Buffer[0], 0,
					Len);
			Offset[0] = Len;
		}else{
        Offset[0] = Len;
       }
	}

  
	/**
	 * Assignments to an index at or beyond the count are ignored rather than growing the list.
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
	 * Reading past the end gives 0 instead of an exception.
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
	 * New slots from OldLength up are set to zero by fillChar: Value - OldLength bytes starting at
	 * OldLength. Going from 1 to 4 clears indices 1 to 3; shrinking writes nothing.
	 */
	public final void setPreferredCount(int Value) {
		int OldLength;
		OldLength = (FPreferred != null ? FPreferred.length : 0);
		FPreferred = (byte[]) system.fpc_setlength_dynarr_generic(FPreferred,
				new byte[Value], false, true);
		if (OldLength < Value) {
			SBBufferUtils.fillChar(FPreferred, Value - OldLength, (byte) 0, OldLength);
		}
	}
  
	public final int getPreferredCount() {
		int Result = 0;
		Result = (FPreferred != null ? FPreferred.length :
				0);
		return Result;
	}

  
  
	/**
	 * create does not call create__fpcvirtualclassmethod__ directly: it resolves that name on
	 * RTTIOBJECT through the proc-var, copies the binding into Method and invokes it.
	 */
	public static TElPGPPreferredHashAlgorithmsSignatureSubpacket create(Class<? 
			extends TElPGPSignatureSubpacket> RTTIOBJECT)
	{
		VirtualCreateProcVar Method = new VirtualCreateProcVar();
		(new VirtualCreateProcVar(RTTIOBJECT,
				"create__fpcvirtualclassmethod__", new Class[]{Class.class})).fpcDeepCopy(Method);
		return Method.invoke();
	}
    /**
     * invoke casts the untyped result of invokeObjectFunc to this subpacket class.
     */
    private static final class VirtualCreateProcVar extends FpcBaseProcVarType
    {
          public VirtualCreateProcVar()
          {
          }
          public TElPGPPreferredHashAlgorithmsSignatureSubpacket invoke()
          {
             return (TElPGPPreferredHashAlgorithmsSignatureSubpacket) invokeObjectFunc(new Object[0]);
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
	 * The class argument is unused; each call returns a fresh instance with no preferences set.
	 */
	public static TElPGPPreferredHashAlgorithmsSignatureSubpacket create__fpcvirtualclassmethod__(Class<? 
			extends TElPGPSignatureSubpacket> RTTIOBJECT)
	{
		TElPGPPreferredHashAlgorithmsSignatureSubpacket Result = new TElPGPPreferredHashAlgorithmsSignatureSubpacket();
		return Result;
	}

    public static  void fpc_init_typed_consts_helper() {   
    }

}
