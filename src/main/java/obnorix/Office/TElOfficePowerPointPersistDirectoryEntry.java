/*
 * Reads and writes one persist directory entry: a 32-bit header that packs a persist id and an
 * offset count, followed by that many 32-bit offsets. loadFromStream fills the id and the offset
 * array from the stream, and saveToStream writes them back in the same layout.
 */
package obnorix.Office;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

/**
 * Persist directory entry.
 */
public class TElOfficePowerPointPersistDirectoryEntry extends TElOfficeBinaryObject
{
	/*
	 * Persist Entry offsets
	 */
	int[] FPersistOffsets = new int[0];
	/*
	 * Persist Entry id
	 */
	int FPersistId = 0;

	static
	{
		fpc_init_typed_consts_helper();
	}

	@Override
	public void Destroy()
	{
		int[][] __compatTempArray__ = new int[1][];
		system.fpc_initialize_array_dynarr(__compatTempArray__, 0);
		__compatTempArray__[0] = FPersistOffsets;
		SBUtils.releaseArray(__compatTempArray__, 0);
		FPersistOffsets = __compatTempArray__[0];
		super.Destroy();
	}

	@Override
	public void loadFromStream(TElStream AStream)
	{
		byte[] Buff;
		int Number;
		int Count;
		Buff = new byte[0];
		if (AStream == null)
			throw new EElOfficeReadError(733956, "No Stream Available");
		Number = readUInt32(AStream);
		// low 20 bits hold the id, the next 12 bits the offset count
		FPersistId = Number & 0xFFFFF;
		// For example, a header of 0x00200003 gives id 3 and 2 offsets, so 8 bytes follow it.
		FPersistOffsets = (int[])system.fpc_setlength_dynarr_generic(FPersistOffsets, new int[Number >>> 20 & 0xFFFF], false, true);
		// The byte buffer holds four bytes per offset, so zero offsets give an empty read.
		Buff = (byte[])system.fpc_setlength_dynarr_generic(Buff, new byte[((FPersistOffsets != null) ? FPersistOffsets.length : 0) << 2], false, true);
		try
		{
			Count = AStream.read(Buff, 0, (Buff != null) ? Buff.length : 0);
			// A short read throws rather than leaving some offsets unfilled.
			if (((Buff != null) ? Buff.length : 0) != Count)
				throw new EElOfficeReadError(733954, "Failed to read value");
			SBBufferUtils.sbMove(Buff, 0, FPersistOffsets, 0, (Buff != null) ? Buff.length : 0);
		}
		finally
		{
			byte[][] __compatTempArray__ = new byte[1][];
			system.fpc_initialize_array_dynarr(__compatTempArray__, 0);
			__compatTempArray__[0] = Buff;
			SBUtils.releaseArray(__compatTempArray__);
			Buff = __compatTempArray__[0];
		}
	}

	@Override
	public void saveToStream(TElStream AStream)
	{
		byte[] Buff;
		Buff = new byte[0];
		if (AStream == null)
			throw new EElOfficeWriteError(733956, "No Stream Available");
		// The header is rebuilt as the count shifted left 20 bits, OR'd with the id. It matches
		// loadFromStream only while the id fits in 20 bits and the count in 12.
		getBytes32(AStream, (((FPersistOffsets != null) ? FPersistOffsets.length : 0) << 20) | FPersistId);
		Buff = (byte[])system.fpc_setlength_dynarr_generic(Buff, new byte[((FPersistOffsets != null) ? FPersistOffsets.length : 0) << 2], false, true);
		try
		{
			// Offsets are copied byte-wise into the buffer and written in a single call, the
			// reverse of the load path.
			SBBufferUtils.sbMove(FPersistOffsets, 0, Buff, 0, (Buff != null) ? Buff.length : 0);
			AStream.write(Buff, 0, (Buff != null) ? Buff.length : 0);
		}
		finally
		{
			byte[][] __compatTempArray__ = new byte[1][];
			system.fpc_initialize_array_dynarr(__compatTempArray__, 0);
			__compatTempArray__[0] = Buff;
			SBUtils.releaseArray(__compatTempArray__);
			Buff = __compatTempArray__[0];
		}
	}

	public final void setPersistOffsets(int[] AValue)
	{
		FPersistOffsets = SBBufferUtils.cloneArray(AValue, false);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Persist Entry id
	 */
	public int getPersistId()
	{
		int result;
		result = FPersistId;
		return result;
	}

	/**
	 * Persist Entry offsets
	 */
	public int[] getPersistOffsets()
	{
		int[] result;
		result = FPersistOffsets;
		return result;
	}

	public void setPersistId(int Value)
	{
		FPersistId = Value;
	}

}
