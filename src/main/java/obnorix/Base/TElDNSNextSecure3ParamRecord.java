/*
 * Represents a resource record with an algorithm byte, a flags byte, a 16-bit iteration count and
 * a length-prefixed salt. read has the base record load the raw payload into FData and then takes
 * these fields out of it. saveRData writes them in the same order: algorithm, flags, iterations,
 * salt length, salt. calcRData reports the size of that layout, and the OptOut accessors work on
 * bit 0 of the flags.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElDNSNextSecure3ParamRecord extends TElDNSResourceRecord
{
	protected byte FAlgorithm;
	protected byte FFlags;
	protected short FIterations;
	protected byte[] FSalt;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public void assign(TElDNSResourceRecord Source)
	{
		super.assign(Source);
		if (Source instanceof TElDNSNextSecure3ParamRecord)
		{
			TElDNSNextSecure3ParamRecord DestAsPLELDNSNextSecure3ParamRecord = (TElDNSNextSecure3ParamRecord) (Source);
			this.FAlgorithm = DestAsPLELDNSNextSecure3ParamRecord.FAlgorithm;
			this.FFlags = DestAsPLELDNSNextSecure3ParamRecord.FFlags;
			this.FIterations = DestAsPLELDNSNextSecure3ParamRecord.FIterations;
			this.FSalt = SBBufferUtils.cloneArray(DestAsPLELDNSNextSecure3ParamRecord.FSalt);
		}
	}

	protected int calcRData()
	{
		int Result;
		// Five fixed bytes (algorithm 1, flags 1, iterations 2, salt length 1) plus the salt,
		// matching what saveRData writes, so an 8-byte salt gives 13.
		Result = (this.FSalt == null) ? 0 : this.FSalt.length;
		Result = Result + (5);
		return Result;
	}

	public TElDNSNextSecure3ParamRecord()
	{
		super();
		this.FSalt = new byte[0];
		this.setResourceType(TSBDNSResourceType.dnsNextSecure3Param);
	}

	public static TElDNSNextSecure3ParamRecord create(Class<? extends TElDNSResourceRecord> Self)
	{
		// dispatches to the create__fpcvirtualclassmethod__ of the given class
		VirtualCreateProcVar Creator = new VirtualCreateProcVar();
		FpcBaseProcVarType Binding = new VirtualCreateProcVar(Self, "create__fpcvirtualclassmethod__",
				new Class[]{Class.class});
		Binding.fpcDeepCopy(Creator);
		return Creator.invoke();
	}

	public static TElDNSNextSecure3ParamRecord create__fpcvirtualclassmethod__(Class<? extends TElDNSResourceRecord> Self)
	{
		return new TElDNSNextSecure3ParamRecord();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public byte getAlgorithm()
	{
		return (byte) (this.FAlgorithm & 255);
	}

	public byte getFlags()
	{
		return (byte) (this.FFlags & 255);
	}

	public short getIterations()
	{
		return (short) (this.FIterations & 65535);
	}

	public final boolean getOptOut()
	{
		return ((short) ((short) (this.FFlags & 255) & 1)) != 0;
	}

	public byte[] getSalt()
	{
		// Returns the stored array itself, unlike assign and setSalt, which copy it, so changes
		// made by the caller reach the record.
		return this.FSalt;
	}

	public void read(byte[] Data, short[] Offset)
	{
		Offset[0] = (short) (Offset[0] & 65535);
		super.read(Data, Offset);
		Offset[0] = (short) (Offset[0] & 65535);
		// the fields are parsed from the RDATA filled in by the base record
		SBDNSSECUtils.checkBufferBounds(this.FData, (short) 4);
		if ((this.FData[4] & 255) > 0)
			SBDNSSECUtils.checkBufferBounds(this.FData, (short) (4 + (this.FData[4] & 255)));
		this.FAlgorithm = (byte) (this.FData[0] & 255);
		this.FFlags = (byte) (this.FData[1] & 255);
		// The iteration count comes from bytes 2 and 3 through swapUInt16, and the salt array is
		// resized to the length byte before the copy fills it.
		this.FIterations = (short) (SBUtils.swapUInt16(this.FData, 2) & 65535);
		this.FSalt = (byte[]) (system.fpc_setlength_dynarr_generic(this.FSalt, new byte[this.FData[4] & 255], false, true));
		SBBufferUtils.sbMove(this.FData, 5, this.FSalt, 0, this.FData[4] & 255);
	}

	protected void saveRData(byte[][] Buf, int[] Offset)
	{
		short Iterations;
		int SaltLength;
		// These direct writes never grow Buf, so it must already hold the calcRData size past
		// Offset, or an ArrayIndexOutOfBoundsException is thrown.
		Buf[0][Offset[0]] = (byte) (this.FAlgorithm & 255);
		Buf[0][++Offset[0]] = (byte) (this.FFlags & 255);
		// The pre-increment left Offset on the flags byte, so this step moves past it to where the
		// iteration count goes.
		Offset[0] = (int) ((Offset[0] & 4294967295L) + (1));
		Iterations = (short) (this.FIterations & 65535);
		// The wrappers let swapUInt16 replace the buffer and advance the position, and copying
		// both back keeps the salt writes below in the right place.
		byte[][] Buf__ref = new byte[1][];
		system.fpc_initialize_array_dynarr(Buf__ref, 0);
		Buf__ref[0] = Buf[0];
		int[] Offset__ref = new int[1];
		Offset__ref[0] = Offset[0];
		SBUtils.swapUInt16(Iterations, Buf__ref, Offset__ref);
		Buf[0] = Buf__ref[0];
		Offset[0] = Offset__ref[0];
		SaltLength = (this.FSalt == null) ? 0 : this.FSalt.length;
		Buf[0][Offset[0]] = (byte) (SaltLength & 255);
		Offset[0] = Offset[0] + 1;
		if (SaltLength > 0)
		{
			SBBufferUtils.sbMove(this.FSalt, 0, Buf[0], Offset[0], SaltLength);
			Offset[0] = Offset[0] + SaltLength;
		}
	}

	public void setAlgorithm(byte Value)
	{
		this.FAlgorithm = (byte) (Value & 255);
	}

	public void setFlags(byte Value)
	{
		this.FFlags = (byte) (Value & 255);
	}

	public void setIterations(short Value)
	{
		this.FIterations = (short) (Value & 65535);
	}

	public final void setOptOut(boolean Value)
	{
		// Clearing ANDs with 254 and setting ORs with 1, so flags 0x03 cleared become 0x02 and the
		// other seven bits are kept.
		if (!Value)
			this.FFlags = (byte) (this.FFlags & 254);
		else
			this.FFlags = (byte) ((this.FFlags & 255 | 1) & 255);
	}

	public final void setSalt(byte[] Value)
	{
		this.FSalt = SBBufferUtils.cloneArray(Value);
	}

	private static final class VirtualCreateProcVar extends FpcBaseProcVarType
	{
		public VirtualCreateProcVar()
		{
		}

		public VirtualCreateProcVar(Object Target, String MethodName, Class[] ParamTypes)
		{
			super(Target, MethodName, ParamTypes);
		}

		public VirtualCreateProcVar(TMethod Method)
		{
			super(Method);
		}

		public final TElDNSNextSecure3ParamRecord invoke()
		{
			return (TElDNSNextSecure3ParamRecord) invokeObjectFunc(new Object[0]);
		}
	}
}
