/*
 * Holds an ordered list of one-byte preference codes for a signature subpacket and moves that list
 * between a raw byte buffer and the object. loadFromBuffer fills the list from a buffer.
 * saveToBuffer writes it back using Offset[0] as capacity in and needed length out. The indexed
 * accessors read and edit entries only within the current count, which setPreferredCount controls.
 * assign and assignTo copy the list between two instances of this class, and create reaches
 * create__fpcvirtualclassmethod__ through a name-bound proc-var to build a new instance.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElPGPPreferredCompressionAlgorithmsSignatureSubpacket extends TElPGPSignatureSubpacket 
{
	byte [] FPreferred;

  
	static {
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * The base assign runs before the type check. A Source of another class therefore reaches
	 * super.assign first and only then raises EElPGPInvalidTypeCastException, keeping whatever the
	 * base had already copied.
	 */
	public void assign(TObject Source) 
	{
		super.assign(Source);
		if (!(Source instanceof TElPGPPreferredCompressionAlgorithmsSignatureSubpacket)) {
			throw new EElPGPInvalidTypeCastException("Invalid type cast");
		}
		FPreferred = SBStrUtils.copy(((TElPGPPreferredCompressionAlgorithmsSignatureSubpacket) Source).FPreferred);
	}

	/**
	 * The field goes into a one-element array because releaseArray works through that slot and may
	 * replace the reference. The slot is read back into FPreferred before the base Destroy runs.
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
	 * Copying always flows through dest.assign(this), so a destination of any other class is
	 * rejected here without being touched.
	 */
	public void assignTo(TObject dest)
	{
		if (dest instanceof TElPGPPreferredCompressionAlgorithmsSignatureSubpacket) {
			((TElPGPPreferredCompressionAlgorithmsSignatureSubpacket) dest).assign(this);
		} else {
			throw new EElPGPInvalidTypeCastException("Invalid type cast");
		}
	}

  
	byte getPacketType()  {
		return  (byte) 22;
	}

	/**
	 * The second argument is used as a byte count, not a position. The list is resized to Offset
	 * entries and filled from Buffer index 0, so Offset 3 takes Buffer[0], Buffer[1] and
	 * Buffer[2].
	 */
	protected void loadFromBuffer(byte[] Buffer, int Offset)
	{
		FPreferred = (byte[]) system.fpc_setlength_dynarr_generic(FPreferred,
				new byte[Offset], false, true);
		SBBufferUtils.sbMove(Buffer, 0, FPreferred, 0, Offset);
	}

	/**
	 * With 3 preferences and Offset[0] of 2, or with a null or empty Buffer[0], nothing is copied
	 * and Offset[0] becomes 3, so the caller can size a buffer and call again. With Offset[0] of
	 * 5, the 3 bytes go to the start of Buffer[0] and Offset[0] becomes 3.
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
	 * An index at or past the current count is dropped without error, so the list must first be
	 * grown with setPreferredCount.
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
	 * An index at or past the count yields 0, which cannot be told apart from a stored zero entry.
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
	 * Only newly added slots are zeroed: growing from 2 to 5 writes zeros at indices 2, 3 and 4.
	 * The OldLength < Value guard keeps the do-while, which always runs once, from touching a list
	 * that shrank or kept its length.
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
	 * The proc-var is bound by name to create__fpcvirtualclassmethod__ on RTTIOBJECT with a Class
	 * parameter. It is deep-copied into Method and invoked with an empty argument array.
	 */
	public static TElPGPPreferredCompressionAlgorithmsSignatureSubpacket create(Class<? 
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
          public TElPGPPreferredCompressionAlgorithmsSignatureSubpacket invoke()
          {
             return (TElPGPPreferredCompressionAlgorithmsSignatureSubpacket) invokeObjectFunc(new Object[0]);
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
	 * RTTIOBJECT is not consulted; the result is a new instance of this class whose FPreferred is
	 * null, so getPreferredCount reports 0.
	 */
	public static TElPGPPreferredCompressionAlgorithmsSignatureSubpacket create__fpcvirtualclassmethod__(Class<? 
			extends TElPGPSignatureSubpacket> RTTIOBJECT)
	{
		TElPGPPreferredCompressionAlgorithmsSignatureSubpacket Result = new TElPGPPreferredCompressionAlgorithmsSignatureSubpacket();
		return Result;
	}

    public static  void fpc_init_typed_consts_helper() {   
    }

}
