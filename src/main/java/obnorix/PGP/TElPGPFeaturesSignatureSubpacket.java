/*
 * Parses and rebuilds a signature subpacket whose first byte holds three feature bits: value 1
 * sets ModificationDetection, value 2 sets AEADDataPackets and value 4 sets V5KeyPackets.
 * loadFromBuffer reads those bits and also keeps the raw bytes in FOrigData. saveToBuffer writes
 * the raw bytes back when there are any, and builds a single flag byte from the fields only when
 * nothing was loaded. assign copies the flags and raw bytes from another instance of this class,
 * and create builds instances through ClassMethodHolder.
 */
package obnorix.PGP;

import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public class TElPGPFeaturesSignatureSubpacket extends obnorix.PGP.TElPGPSignatureSubpacket
{
	boolean FModificationDetection;
	boolean FAEADDataPackets;
	boolean FV5KeyPackets;
	/**
	 * Raw subpacket bytes as loaded; while non-empty, saveToBuffer writes these bytes and ignores
	 * the three flag fields.
	 */
	byte[] FOrigData;

	static 
	{
		fpc_init_typed_consts_helper();
	}
	
	@Override
	public void assign(TObject source)
	{
		// The base class copies its part first, so a source of the wrong class throws only after
		// that base copy has run.
		super.assign(source);
		TElPGPFeaturesSignatureSubpacket sourcet = source instanceof TElPGPFeaturesSignatureSubpacket ? (TElPGPFeaturesSignatureSubpacket) source : null;
		if (sourcet == null)
			throw new EElPGPInvalidTypeCastException("Invalid type cast");
		this.FModificationDetection = sourcet.FModificationDetection;
		this.FAEADDataPackets = sourcet.FAEADDataPackets;
		this.FV5KeyPackets = sourcet.FV5KeyPackets;
		this.FOrigData = obnorix.Base.SBBufferUtils.cloneArray(sourcet.FOrigData);
	}
	
	@Override
	public void assignTo(TObject target)
	{
		TElPGPFeaturesSignatureSubpacket tot = target instanceof TElPGPFeaturesSignatureSubpacket ? (TElPGPFeaturesSignatureSubpacket) target : null;
		if (tot == null)
			throw new EElPGPInvalidTypeCastException("Invalid type cast");
		// Copying is always done by the target's assign, so both directions share one
		// implementation and one type check.
		tot.assign(this);
	}
	
	@Override
	protected void loadFromBuffer(byte[] buffer, int size)
	{
		int featureFlags = 0;
		// An empty body is rejected, because the flags come from the first byte.
		if (size < 1)
			throw new EElPGPInvalidSignatureSubpacketException("Invalid signature subpacket");
		// Each flag tests one bit of the first byte; for byte 0x05 the three checks give true,
		// false, true, and all higher bits are ignored.
		featureFlags = ((((int)((short)(((int) buffer[0] & 255))) & 1))&(1 << 16) - 1);
		if (featureFlags != 1)
		{
			this.FModificationDetection = false;
		}
		else
		{
			this.FModificationDetection = true;
		}
		
		featureFlags = ((((int)((short)(((int) buffer[0] & 255))) & 2))&(1 << 16) - 1);
		if (featureFlags != 2)
		{
			this.FAEADDataPackets = false;
		}
		else
		{
			this.FAEADDataPackets = true;
		}
		
		featureFlags = ((((int)((short)(((int) buffer[0] & 255))) & 4))&(1 << 16) - 1);
		if (featureFlags != 4)
		{
			this.FV5KeyPackets = false;
		}
		else
		{
			this.FV5KeyPackets = true;
		}
		
		// All size bytes are kept, including any after the first, so saving returns the input
		// unchanged.
		this.FOrigData = obnorix.Base.SBBufferUtils.cloneArrayPtr(buffer, 0, size);
	}
	
	@Override
	protected void saveToBuffer(byte[][] buffer, int[] size)
	{
		byte featureFlags = 0;
		int dataSize = 0;
		dataSize = ((this.FOrigData != null) ? this.FOrigData.length : 0);
		// With no loaded data the output is one flag byte, so the required size is 1.
		if (dataSize <= 0)
		{
			dataSize = 1;
		}
		else
		{
			dataSize = ((this.FOrigData != null) ? this.FOrigData.length : 0);
		}
		
		// Size query: an empty buffer or a size below dataSize only reports the needed length in
		// size[0] and writes nothing, so callers can call once to size a buffer and again to fill
		// it.
		if ((((buffer[0] != null) ? buffer[0].length : 0) == 0) || (size[0] < dataSize))
		{
			size[0] = dataSize;
		}
		else
		{
			// Flags are encoded only when nothing was loaded; for example, ModificationDetection
			// and V5KeyPackets both true give 1 | 4 = 5.
			if (((this.FOrigData != null) ? this.FOrigData.length : 0) <= 0)
			{
				featureFlags = 0;
				if (this.FModificationDetection)
				{
					featureFlags = (byte)((short)(featureFlags | 1));
				}
				
				if (this.FAEADDataPackets)
				{
					featureFlags = (byte)((short)(featureFlags | 2));
				}
				
				if (this.FV5KeyPackets)
				{
					featureFlags = (byte)((short)(featureFlags | 4));
				}
				
				buffer[0][0] = featureFlags;
			}
			else
			{
				obnorix.Base.SBBufferUtils.sbMove(this.FOrigData, 0, buffer[0], 0, dataSize);
			}
			
			size[0] = dataSize;
		}
	}
	
	@Override
	byte getPacketType()
	{
		return (byte)30;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public static TElPGPFeaturesSignatureSubpacket create(java.lang.Class<? extends TElPGPSignatureSubpacket> typ)
	{
		// Builds the holder for the class passed in and the static factory's name, then returns
		// what invoke yields, cast to this class.
		ClassMethodHolder va = new ClassMethodHolder(typ, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
		return ((va)).invoke();
	}
	
	public static TElPGPFeaturesSignatureSubpacket create__fpcvirtualclassmethod__(java.lang.Class<? extends TElPGPSignatureSubpacket> typ)
	{
		return new TElPGPFeaturesSignatureSubpacket();
	}
	
	public boolean getAEADDataPackets()
	{
		return FAEADDataPackets;
	}
	
	public void setAEADDataPackets(boolean value)
	{
		this.FAEADDataPackets = value;
	}

    public boolean getModificationDetection()
    {
        return FModificationDetection;
    }

    public void setModificationDetection(boolean value)
    {
        this.FModificationDetection = value;
    }

    public boolean getV5KeyPackets()
    {
        return FV5KeyPackets;
    }

    public void setV5KeyPackets(boolean value)
    {
        this.FV5KeyPackets = value;
    }
	
	private static final class ClassMethodHolder extends org.freepascal.rtl.FpcBaseProcVarType
	{
		public ClassMethodHolder()
		{
		}
		
		public ClassMethodHolder(Object Ins, String MethodName, Class[] Types)
		{
			super(Ins, MethodName, Types);
		}
		
		public ClassMethodHolder(TMethod method)
		{
			super(method);
		}
		
		public final TElPGPFeaturesSignatureSubpacket invoke()
		{
			return (TElPGPFeaturesSignatureSubpacket) this.invokeObjectFunc(new Object[0]);
		}
	}

}
