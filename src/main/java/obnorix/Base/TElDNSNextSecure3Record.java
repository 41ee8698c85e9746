/*
 * Holds the fields of an NSEC3-style DNS record: algorithm, flags, iteration count, salt and next
 * owner name, plus a type bitmap in which each resource type code maps to one bit. read parses the
 * raw record bytes in FData into these fields. calcRData and saveRData go the other way: calcRData
 * predicts the byte count and saveRData writes exactly that layout into a caller-supplied buffer,
 * so the two must stay in step. The bitmap is kept flat in FResources and is split into 32-byte
 * windows only on the wire. setResourceByCode and getResourceByCode edit and query it one bit at a
 * time.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElDNSNextSecure3Record extends TElDNSResourceRecord
{
	protected byte FAlgorithm;
	protected byte FFlags;
	/**
	 * Holds an unsigned 16-bit count in a signed short, so values above 32767 read back negative
	 * in Java.
	 */
	protected short FIterations;
	protected byte[] FNextOwnerName;
	/**
	 * Flat type bitmap in which byte n carries codes 8n to 8n+7. It grows only as far as the
	 * highest code ever set.
	 */
	protected byte[] FResources; // of byte;
	protected byte[] FSalt;
	
	static
	{
		fpc_init_typed_consts_helper();
	}

	@Override
	public void assign(TElDNSResourceRecord source)
	{
		super.assign(source);
		if (source instanceof TElDNSNextSecure3Record)
		{
			TElDNSNextSecure3Record src = (TElDNSNextSecure3Record)source;
			FAlgorithm = src.FAlgorithm;
			FFlags = src.FFlags;
			FIterations = src.FIterations;
			FNextOwnerName = SBBufferUtils.cloneArray(src.FNextOwnerName);
			FResources = SBBufferUtils.cloneArray(src.FResources);
			FSalt = SBBufferUtils.cloneArray(src.FSalt);
		}
	}

	@Override
	protected int calcRData()
	{
		int Result = 0;
		// The 6 fixed bytes are algorithm, flags, the two iteration bytes, and the salt and
		// next-name length bytes, which saveRData writes even when those arrays are empty.
		Result = 6 + ((FSalt != null) ? FSalt.length : 0) + ((FNextOwnerName != null) ? FNextOwnerName.length : 0);
		int l = 0;
		// we have to save only "marked" elements of FResources array
		l = (((FResources != null) ? FResources.length : 0)) - 1;
		
		// every window of 32 bytes that has marked entries adds
		// a 2-byte header and the bytes up to its last marked entry
		int i = 0;
		int FirstEmpty = 0;
		FirstEmpty = 0;
		// Counts, per 32-byte window of FResources, the bytes up to the last non-zero one, with 2 header
		// bytes per window that has any. For example, bytes {0x40,0,0,0x01} in one window add 2+4 = 6 bytes.
		if (l >= 0) {
			
			i = 0;
			{
			int stop = l;
			if (i <= stop)
				do {
					// A window closes when i reaches a multiple of 32. A FirstEmpty of zero means
					// the window just ended had no non-zero byte, so it adds nothing.
					if ((FirstEmpty > 0) && (i % 32 == 0)) 
					{
						Result += 2 + FirstEmpty;
						FirstEmpty = 0;
					}
					
					// FirstEmpty becomes this byte's offset in its window plus one, so when the
					// window ends it holds the length up to its last non-zero byte.
					if (FResources[i] != 0) 
						
						FirstEmpty = i % 32 + 1;
					i++;
				} while (! (i > stop));
			}
		}
		
		// Flushes the final window, which the loop only closes when it reaches the next multiple of
		// 32.
		if (FirstEmpty > 0) 
			Result += 2 + FirstEmpty;
		
		return Result;
	}

	
	public TElDNSNextSecure3Record()
	{
		super();
		FResources = new byte[0];
		FSalt = new byte[0];
		FNextOwnerName = new byte[0];
		this.setResourceType(TSBDNSResourceType.dnsNextSecure3);
	}

	public final boolean getResourceByCode(short Code)
	{
		boolean Result = false;
		// BN is the byte index of the code in FResources. For example, code 46 gives 46 >>> 3 = 5,
		// and its low three bits, 6, select the mask from Bits.
		short BN = (short)((Code & 0xffff) >>> 3);
		// Codes past the end of the stored bitmap report false; the length test runs first, so the
		// array is never indexed out of range.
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
		int l = 0;
		// All parsing below works on FData, filled by super.read, and indexes it from zero.
		super.read(Buffer, Offset);
		int DataLen = (FData != null) ? FData.length : 0;
		// Fewer than 5 bytes cannot hold algorithm, flags, iterations and salt length, so the
		// method returns and leaves every field as it was.
		if (DataLen < 5)
			return;
		FAlgorithm = (byte)(FData[0] & 0xff);
		FFlags = (byte)(FData[1] & 0xff);
		FIterations = (short)(SBUtils.swapUInt16(FData, 2) & 0xffff);
		int SaltLength = 0;
		SaltLength = FData[4] & 0xff;
		// The salt length is clamped to the bytes left after the 5-byte header, so a truncated
		// record yields a shorter salt instead of an out-of-range copy.
		SaltLength = (int)SBUtils.min((long)SaltLength, (long)(DataLen - 5));
		FSalt = (byte[])(system.fpc_setlength_dynarr_generic(FSalt, new byte[SaltLength], false, true));
		SBBufferUtils.sbMove(FData, 5, FSalt, 0, SaltLength);
		off = (SaltLength + 5) & 0xffff;
		l = 0;
		// With no byte left after the salt, the next owner name becomes empty. Otherwise its
		// length byte is read and clamped the same way.
		if (off < DataLen)
		{
			l = FData[off] & 0xff;
			off = (off + 1) & 0xffff;
			l = (int)SBUtils.min((long)l, (long)(DataLen - off));
		}
		FNextOwnerName = (byte[])(system.fpc_setlength_dynarr_generic(FNextOwnerName, new byte[l], false, true));
		SBBufferUtils.sbMove(FData, off, FNextOwnerName, 0, l);
		off = (off + l) & 0xffff;
		// Each remaining entry is a window number byte, a length byte and that many bitmap bytes.
		// A lone trailing window number ends the loop.
		while (off < ((FData != null) ? FData.length : 0))
		{
			int BNum = 0;
			int Len = 0;
			BNum = FData[off] & 0xff;
			off = (off + 1) & 0xffff;
			if (off >= ((FData != null) ? FData.length : 0))
				break;
			Len = FData[off] & 0xff;
			off = (off + 1) & 0xffff;
			Len = (int)SBUtils.min((long)Len, (long)(DataLen - off));
			if (Len <= 0) 
				continue;
			// The array is resized to end at this window's last copied byte. For example, window 1
			// with length 6 makes it 38 bytes long.
			FResources = (byte[])(system.fpc_setlength_dynarr_generic(FResources, new byte[BNum * 32 + Len], false, true));
			// Block number times 32 places the block's bytes at their position in the flat bitmap.
			SBBufferUtils.sbMove(FData, off, FResources, BNum << 5, Len);
			off = (off + Len) & 0xffff;
		}
	}

	public static final void storeBlockInfo(SBDNSSECTypesNestedVars653 state)
	{
		state.BN = (state.I - 1) >>> 5;
		state.Buffer[0][state.Index[0]] = (byte)(state.BN & 0xff);
		state.Index[0]++;
		state.Buffer[0][state.Index[0]] = (byte)(state.BlockSize & 0xff);
		state.Index[0]++;
		// The copy starts at index BN*32 of FResources and takes BlockSize bytes. That count is the
		// window's span up to its last non-zero byte, so this must stay consistent with
		// calcRData.
		SBBufferUtils.sbMove(state.owner.FResources, state.BN << 5, state.Buffer[0], state.Index[0], state.BlockSize);
		state.Index[0] += state.BlockSize;
	}

	@Override
	protected void saveRData(byte[][] Buffer, int[] Index)
	{
		// Owner, buffer and index are carried in one state object so that storeBlockInfo writes
		// through the same holders. Buffer[0] is the live output array and Index[0] the write
		// position.
		SBDNSSECTypesNestedVars653 state = new SBDNSSECTypesNestedVars653();
		state.outerI = 0;
		state.outerBN = 0;
		state.outerBlockSize = 0;
		state.owner = this;
		state.Index = Index;
		state.Buffer = Buffer;
		
		// Writes go straight into Buffer[0] with no bounds check, so the caller must leave at
		// least calcRData() bytes free from Index[0].
		state.Buffer[0][state.Index[0]] = (byte)(state.owner.FAlgorithm & 0xff);
		state.Index[0]++;
		state.Buffer[0][state.Index[0]] = (byte)(state.owner.FFlags & 0xff);
		state.Index[0]++;
		// swapUInt16 takes one-element holders for the buffer and position. Copying them back
		// afterwards passes the advanced position on to the caller.
		short[] tmp_IntVal = new short[1];
		tmp_IntVal[0] = (short)(state.owner.FIterations & 0xffff);
		byte[][] tmp_Buffer = new byte[1][];
		system.fpc_initialize_array_dynarr(tmp_Buffer, 0);
		tmp_Buffer[0] = state.Buffer[0];
		int[] tmp_Index = new int[1];
		tmp_Index[0] = state.Index[0];
		SBUtils.swapUInt16(tmp_IntVal[0], tmp_Buffer, tmp_Index);
		state.Buffer[0] = tmp_Buffer[0];
		state.Index[0] = tmp_Index[0];
		state.BlockSize = ((state.owner.FSalt != null) ? state.owner.FSalt.length : 0);
		state.Buffer[0][state.Index[0]] = (byte)(state.BlockSize & 0xff);
		state.Index[0]++;
		if (state.BlockSize > 0) 
		{
			SBBufferUtils.sbMove(state.owner.FSalt, 0, state.Buffer[0], state.Index[0], state.BlockSize);
			state.Index[0] += state.BlockSize;
		}
		
		state.BlockSize = ((state.owner.FNextOwnerName != null) ? state.owner.FNextOwnerName.length : 0);
		state.Buffer[0][state.Index[0]] = (byte)(state.BlockSize & 0xff);
		state.Index[0]++;
		if (state.BlockSize > 0) 
		{
			SBBufferUtils.sbMove(state.owner.FNextOwnerName, 0, state.Buffer[0], state.Index[0], state.BlockSize);
			state.Index[0] += state.BlockSize;
		}
		
		state.BlockSize = 0;
		state.I = 0;
		// Groups FResources into 32-byte windows and emits only windows that contain a non-zero byte.
		while (((state.owner.FResources != null) ? state.owner.FResources.length : 0) > state.I)
		{
			// New block
			if ((state.BlockSize > 0) && (state.I % 32 == 0)) 
			{
				// If the block is "non-zero", we have to store it
				storeBlockInfo(state);
				state.BlockSize = 0;
			}
			
			// BlockSize tracks the last non-zero byte's offset in the current window plus one, the
			// same rule calcRData uses.
			if ((state.owner.FResources[state.I] & 0xff) != 0) 
				state.BlockSize = state.I % 32 + 1;
			state.I++;
		}
		
		// The loop writes a window only when the next one begins, so the last window is always
		// written here.
		if (state.BlockSize > 0) 
			storeBlockInfo(state);
	}

	public final void setResourceByCode(short Code, boolean Value)
	{
		short BN = (short)((Code & 0xffff) >>> 3);
		// Clearing a code past the end needs no change, since missing bytes already read as unset.
		// Setting one grows the array to BN + 1 bytes; for example, code 48 grows it to 7.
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

	public final void setSalt(byte[] Salt)
	{
		FSalt = SBBufferUtils.cloneArray(Salt);
	}

	public final void setNextOwnerName(byte[] Name)
	{
		FNextOwnerName = SBBufferUtils.cloneArray(Name);
	}

	/**
	 * Proc-var wrapper whose invoke calls the bound routine with no arguments and casts the result
	 * to this record type.
	 */
	private static final class NextSecure3Factory extends FpcBaseProcVarType
	{
		public NextSecure3Factory()
		{
		}

		public NextSecure3Factory(Object aData, String aCodeName, Class[] aArgTypes)
		{
			super(aData, aCodeName, aArgTypes);
		}

		public NextSecure3Factory(TMethod m)
		{
			super(m);
		}

		public final TElDNSNextSecure3Record invoke()
		{
			return (TElDNSNextSecure3Record)(invokeObjectFunc(new Object[0]));
		}

	}

	public static TElDNSNextSecure3Record create(Class<? extends TElDNSResourceRecord> cls)
	{
		// Binds cls and the name of the class method below, then invokes it. The shown target
		// ignores cls and returns a new record.
		return new NextSecure3Factory(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).invoke();
	}

	public static TElDNSNextSecure3Record create__fpcvirtualclassmethod__(Class<? extends TElDNSResourceRecord> cls)
	{
		return new TElDNSNextSecure3Record();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public byte getAlgorithm()
	{
		return this.FAlgorithm;
	}

	public byte getFlags()
	{
		return this.FFlags;
	}

	public short getIterations()
	{
		return this.FIterations;
	}

	public byte[] getNextOwnerName()
	{
		// Returns the stored array itself, so changes the caller makes to it show up in the
		// record, as with getSalt.
		return this.FNextOwnerName;
	}

	public final boolean getOptOut()
	{
		// Opt-out is bit 0 of the flags byte.
		return (byte)(this.FFlags & 0x1) != 0;
	}

	public byte[] getSalt()
	{
		return this.FSalt;
	}

	public void setAlgorithm(byte Value)
	{
		this.FAlgorithm = Value;
	}

	public void setFlags(byte Value)
	{
		this.FFlags = Value;
	}

	public void setIterations(short Value)
	{
		this.FIterations = Value;
	}

	public final void setOptOut(boolean Value)
	{
		// Only bit 0 changes; the other flag bits are kept.
		if (!Value)
			this.FFlags &= 0xfe;
		else
			this.FFlags |= 0x1;
	}

}
