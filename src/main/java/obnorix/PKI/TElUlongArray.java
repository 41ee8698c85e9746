/*
 * Holds a fixed count of unsigned 32- or 64-bit integers and serializes them through TElDynStruct
 * as long integers, one per element.
 */
package obnorix.PKI;

import org.freepascal.rtl.system;

import obnorix.Base.TElDynStruct;

public class TElUlongArray extends TElDynStruct
{

	public int[] Buf32;
	public long[] Buf64;
	protected int FCount;
	protected boolean FIs64;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElUlongArray(int majorVersion, int minorVersion, int fixedDataSize, int count, boolean is64)
	{
		super(majorVersion, minorVersion, fixedDataSize, is64);
		FCount = count;
		// The width follows fixedDataSize, not the is64 argument, which only goes to the base
		// class. A fixedDataSize of 8 selects Buf64.
		if (fixedDataSize != 0x08)
			FIs64 = false;
		else
			FIs64 = true;

		// Both buffers are sized to count, although only one of them is used.
		Buf32 = (int[]) system.fpc_setlength_dynarr_generic(Buf32, new int[count], false, true);
		Buf64 = (long[]) system.fpc_setlength_dynarr_generic(Buf64, new long[FCount], false, true);
	}

	@Override
	protected void doSerialize()
	{
		for (int i = 0; i <= FCount - 1; i++)
		{
			if (!FIs64)
				writeLongInt((long)(Buf32[i]) & 0xFFFFFFFFL);
			else
				writeLongInt(Buf64[i]);
		}
	}

	@Override
	protected void doDeserialize()
	{
		for (int i = 0; i <= FCount - 1; i++)
		{
			if (!FIs64)
				Buf32[i] = (int)(readLongInt());
			else
				Buf64[i] = readLongInt();
		}
	}

	@Override
	public void Destroy()
	{
		super.Destroy();
	}

	public int getCount()
	{
		return FCount;
	}

	public boolean getIs64()
	{
		return FIs64;
	}

	public TElUlongArray()
	{
	}

	/**
	 * Leaves FCount at 0, so serialize and deserialize process no elements.
	 */
	public TElUlongArray(int majorVersion, int minorVersion, int fixedDataSize, boolean is64)
	{
		super(majorVersion, minorVersion, fixedDataSize, is64);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
