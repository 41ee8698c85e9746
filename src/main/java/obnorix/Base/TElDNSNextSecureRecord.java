/*
 * Holds the fields of an NSEC-style DNS record: the next domain name as a string and a flat type
 * bitmap in which byte n carries codes 8n to 8n+7. read fills both from FData, decoding the name
 * with readDomainName and then the windowed bitmap. saveRData writes the name and the windows
 * back, and calcRData predicts that size. Both split the bitmap by the same rule: every 32 bytes
 * form a window, written from its first byte through its last non-zero byte, and windows with no
 * non-zero byte are left out.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElDNSNextSecureRecord extends TElDNSResourceRecord
{
	protected String FNextDomainName;
	protected byte[] FResources; // of byte;
	
	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElDNSNextSecureRecord()
	{
		super();
		FResources = new byte[0];
		FNextDomainName = SBStrUtils.EmptyString;
		this.setResourceType(TSBDNSResourceType.dnsNextSecure);
	}

	@Override
	public void assign(TElDNSResourceRecord source)
	{
		super.assign(source);
		if (source instanceof TElDNSNextSecureRecord)
		{
			TElDNSNextSecureRecord src = (TElDNSNextSecureRecord)source;
			FNextDomainName = src.FNextDomainName;
			FResources = SBBufferUtils.cloneArray(src.FResources);
		}
	}

	@Override
	protected int calcRData()
	{
		int Result = 0;
		int first = 0;
		int lastNonEmpty = 0;
		int blockBytes = 0;
		int i = 0;
		Result = 0;
		first = 0;
		lastNonEmpty = -1;
		blockBytes = 0;
		
		// The name is counted as its string length plus 2 bytes.
		Result = ((FNextDomainName == null) ? 0 : (FNextDomainName).length()) + 2;
		
		if (((FResources != null) ? FResources.length : 0) != 0) 
		{
			// the bitmap is split into blocks of 32 bytes; each block is
			// stored from its first byte up to its last non-zero byte
			for (i = 0; i <= (((FResources != null) ? FResources.length : 0)) - 1; i++)
			{
				if (FResources[i] != 0) 
				{
					lastNonEmpty = i;
				}
				
				// A block closes after every 32 bitmap bytes, and is counted only if it holds a
				// non-zero byte. An all-zero 32-byte run is skipped and counting starts again.
				if (++blockBytes == 32) 
				{
					if (first <= lastNonEmpty)
						Result += 2 + (lastNonEmpty - first + 1);
					// Setting lastNonEmpty to i puts it below the new first, so a window that
					// stays all zero keeps first > lastNonEmpty and adds nothing.
					first = i + 1;
					lastNonEmpty = i;
					blockBytes = 0;
				}
				
			}
			// For example, a 40-byte bitmap with bytes 0 and 35 non-zero adds 2+1 for window 0 in
			// the loop and 2+4 here for bytes 32 to 35, 9 bytes in all.
			if (first <= lastNonEmpty) 
				Result += 2 + (lastNonEmpty - first + 1);
		}
		
		return Result;
	}

	public final boolean getResourceByCode(short Code)
	{
		boolean Result = false;
		// Same layout as in the writer: the byte index is Code >>> 3, the mask comes from Bits at
		// Code & 7, and codes past the end read as false.
		short BN = (short)((Code & 0xffff) >>> 3);
		Result = (BN < ((FResources != null) ? FResources.length : 0)) && (((FResources[BN] & 0xff) & (SBDNSSECTypes.Bits[Code & 7] & 0xff)) != 0);
		return Result;
	}

	public final boolean getResourceByType(TSBDNSResourceType RType)
	{
		boolean Result = false;
		Result = getResourceByCode((short)(SBDNSSECUtils.resourceTypeToCode(RType) & 0xffff));
		return Result;
	}

	@Override
	public void read(byte[] Buffer, short[] Offset)
	{
		int off = 0;
		super.read(Buffer, Offset);
		short[] tmp_Offset = new short[1];
		tmp_Offset[0] = (short)0;
		// The name is decoded from FData starting at offset 0, and the offset it hands back marks
		// where the windowed bitmap begins.
		String tmp_ff = SBDNSSECUtils.readDomainName(FData, tmp_Offset);
		off = tmp_Offset[0] & 0xffff;
		FNextDomainName = tmp_ff;
		int BlockSize = 0;
		int Last = (((FData != null) ? FData.length : 0)) - 1;
		while (off <= Last)
		{
			int BNum = 0;
			BNum = FData[off] & 0xff;
			off = (off + 1) & 0xffff;
			// A window number or length byte at the very end stops parsing, and a zero length
			// skips that window.
			if (off > Last)
				break;
			BlockSize = FData[off] & 0xff;
			off = (off + 1) & 0xffff;
			if (off > Last)
				break;
			if (BlockSize <= 0) 
				continue;
			// Perform a size sanity check
			BlockSize = (int)SBUtils.min((long)BlockSize, (long)(Last - off + 1)) & 0xff;
			// Block BNum is placed at byte BNum*32, so each block number covers 32 bitmap bytes,
			// the same unit as the blocks that saveRData writes.
			FResources = (byte[])(system.fpc_setlength_dynarr_generic(FResources, new byte[BNum * 32 + BlockSize], false, true));
			SBBufferUtils.sbMove(FData, off, FResources, BNum << 5, BlockSize);
			off = (off + BlockSize) & 0xffff;
		}
	}

	public static final void saveBlockData(SBDNSSECTypesNestedVars578 state)
	{
		// We've got the last non-zero byte; store the block data
		state.Buffer[0][state.Index[0]] = (byte)(state.I / 32 & 0xff);
		state.Index[0]++;
		state.Buffer[0][state.Index[0]] = (byte)((state.Last - state.First + 1) & 0xff);
		state.Index[0]++;
		SBBufferUtils.sbMove(state.owner.FResources, state.First, state.Buffer[0], state.Index[0], state.Last - state.First + 1);
		state.Index[0] += state.Last - state.First + 1;
	}

	@Override
	protected void saveRData(byte[][] Buffer, int[] Index)
	{
		String ff = null;
		// The state object carries owner, buffer and position so that saveBlockData advances the
		// same Index[0] holder.
		SBDNSSECTypesNestedVars578 state = new SBDNSSECTypesNestedVars578();
		state.outerI = 0;
		state.outerFirst = 0;
		state.outerLast = 0;
		state.owner = this;
		state.Index = Index;
		state.Buffer = Buffer;
		
		ff = state.owner.FNextDomainName;
		byte[][] tmp_Buffer = new byte[1][];
		system.fpc_initialize_array_dynarr(tmp_Buffer, 0);
		tmp_Buffer[0] = state.Buffer[0];
		int[] tmp_Index = new int[1];
		tmp_Index[0] = state.Index[0];
		// writeDomainName works on one-element holders. Copying them back carries the advanced
		// position to the caller.
		SBDNSSECUtils.writeDomainName(ff, tmp_Buffer, tmp_Index);
		state.Buffer[0] = tmp_Buffer[0];
		state.Index[0] = tmp_Index[0];
		// Scan through FResources and pack up resource type bits
		if (((state.owner.FResources != null) ? state.owner.FResources.length : 0) != 0) 
		{
			state.First = 0;
			state.Last = -1;
			int stop = (((state.owner.FResources != null) ? state.owner.FResources.length : 0) - 1);
			int blockBytes = 0;
			state.I = -1;
			while (state.I < stop)
			{
				state.I++;
				if ((state.owner.FResources[state.I] & 0xff) != 0) 
				{
					// This is a non-zero byte; remember it as the last non-zero byte
					state.Last = state.I;
				}
				
				if (++blockBytes == 32) 
				{
					if (state.First <= state.Last)
						saveBlockData(state);
					state.First = state.I + 1;
					state.Last = state.I;
					blockBytes = 0;
				}
				
			}
			// Writes the last, possibly partial, window, which the loop emits only after a full 32
			// bytes.
			if (state.First <= state.Last) 
				saveBlockData(state);
		}
		
	}

	public final void setResourceByCode(short Code, boolean Value)
	{
		// The array grows to BN + 1 bytes only when a bit past the end is set; clearing such a bit
		// returns without change.
		short BN = (short)((Code & 0xffff) >>> 3);
		if (((FResources != null) ? FResources.length : 0) <= BN)
		{
			if (!Value) 
				return;
			FResources = (byte[])(system.fpc_setlength_dynarr_generic(FResources, new byte[BN + 1], false, true));
		}
		
		if (!Value) 
			FResources[BN] = (byte)((SBDNSSECTypes.NotBits[Code & 7] & 0xff) & (FResources[BN] & 0xff));
		else
			FResources[BN] = (byte)((SBDNSSECTypes.Bits[Code & 7] & 0xff) | (FResources[BN] & 0xff));
	}

	public final void setResourceByType(TSBDNSResourceType RType, boolean Value)
	{
		setResourceByCode((short)(SBDNSSECUtils.resourceTypeToCode(RType) & 0xffff), Value);
	}

	private static final class NextSecureFactory extends FpcBaseProcVarType
	{
		public NextSecureFactory()
		{
		}

		public NextSecureFactory(Object aData, String aCodeName, Class[] aArgTypes)
		{
			super(aData, aCodeName, aArgTypes);
		}

		public NextSecureFactory(TMethod m)
		{
			super(m);
		}

		public final TElDNSNextSecureRecord invoke()
		{
			return (TElDNSNextSecureRecord)(invokeObjectFunc(new Object[0]));
		}

	}

	public static TElDNSNextSecureRecord create(Class<? extends TElDNSResourceRecord> cls)
	{
		// Binds cls and the class method's name into a proc-var and invokes it. The shown target
		// returns a new record.
		return new NextSecureFactory(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).invoke();
	}

	public static TElDNSNextSecureRecord create__fpcvirtualclassmethod__(Class<? extends TElDNSResourceRecord> cls)
	{
		return new TElDNSNextSecureRecord();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public String getNextDomainName()
	{
		return this.FNextDomainName;
	}

	public void setNextDomainName(String Value)
	{
		this.FNextDomainName = Value;
	}

}
