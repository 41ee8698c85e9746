/*
 * Holds the fields of a tar header block as raw byte arrays and converts them to and from the
 * first 257 bytes of a block. loadFromBuffer gives each field its fixed slot length and fills it
 * from that slot's offset. saveToBuffer lays the fields back at the same offsets. assign and
 * assignTo move every field between two headers through SBBufferUtils.cloneArray, as the setters
 * do with their values. The getters hand out the stored arrays themselves, so a caller that writes
 * into a returned array changes this header.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.ZIP.EElTarError;

public class TElBaseTarHeader extends TObject 
{
	/**
	 * Fields start as empty arrays; loadFromBuffer gives each one its slot length: name and link
	 * name 100 bytes, size and modification time 12, type flag 1, and the rest 8.
	 */
	protected byte[] FName = new byte[0];
	protected byte[] FMode = new byte[0];
	protected byte[] FUID = new byte[0];
	protected byte[] FGID = new byte[0];
	protected byte[] FSize = new byte[0];
	protected byte[] FMTime = new byte[0];
	protected byte[] FCheckSum = new byte[0];
	protected byte[] FTypeFlag;
	protected byte[] FLinkName;

	/**
	 * Each field is passed to SBUtils.releaseArray inside a one-element holder so the call can
	 * replace the reference, and the field then takes whatever the holder holds; this happens
	 * before the parent's Destroy runs.
	 */
	public void Destroy()
	{
		{ byte[][] arr = new byte[1][]; system.fpc_initialize_array_dynarr(arr, 0); arr[0] = FName; SBUtils.releaseArray(arr); FName = arr[0]; }
		{ byte[][] arr = new byte[1][]; system.fpc_initialize_array_dynarr(arr, 0); arr[0] = FMode; SBUtils.releaseArray(arr); FMode = arr[0]; }
		{ byte[][] arr = new byte[1][]; system.fpc_initialize_array_dynarr(arr, 0); arr[0] = FUID; SBUtils.releaseArray(arr); FUID = arr[0]; }
		{ byte[][] arr = new byte[1][]; system.fpc_initialize_array_dynarr(arr, 0); arr[0] = FGID; SBUtils.releaseArray(arr); FGID = arr[0]; }
		{ byte[][] arr = new byte[1][]; system.fpc_initialize_array_dynarr(arr, 0); arr[0] = FSize; SBUtils.releaseArray(arr); FSize = arr[0]; }
		{ byte[][] arr = new byte[1][]; system.fpc_initialize_array_dynarr(arr, 0); arr[0] = FMTime; SBUtils.releaseArray(arr); FMTime = arr[0]; }
		{ byte[][] arr = new byte[1][]; system.fpc_initialize_array_dynarr(arr, 0); arr[0] = FCheckSum; SBUtils.releaseArray(arr); FCheckSum = arr[0]; }
		{ byte[][] arr = new byte[1][]; system.fpc_initialize_array_dynarr(arr, 0); arr[0] = FTypeFlag; SBUtils.releaseArray(arr); FTypeFlag = arr[0]; }
		{ byte[][] arr = new byte[1][]; system.fpc_initialize_array_dynarr(arr, 0); arr[0] = FLinkName; SBUtils.releaseArray(arr); FLinkName = arr[0]; }
		super.Destroy();
	}

	public TElBaseTarHeader()
	{
		// Resized to one byte and set to 0x30, the ASCII digit zero, which tar uses for a regular
		// file; a header that is never loaded or given a type flag is saved with this value.
		FTypeFlag = (byte[])system.fpc_setlength_dynarr_generic(FTypeFlag, new byte[1], false, true);
		FTypeFlag[0] = 0x30;
		FLinkName = new byte[0];
	}

	public final void setName(byte[] Value)
	{
		this.FName = SBBufferUtils.cloneArray(Value);
	}

	public final void setMode(byte[] Value)
	{
		this.FMode = SBBufferUtils.cloneArray(Value);
	}

	public final void setUID(byte[] Value)
	{
		this.FUID = SBBufferUtils.cloneArray(Value);
	}

	public final void setGID(byte[] Value)
	{
		this.FGID = SBBufferUtils.cloneArray(Value);
	}

	public final void setSize(byte[] Value)
	{
		this.FSize = SBBufferUtils.cloneArray(Value);
	}

	public final void setMTime(byte[] Value)
	{
		this.FMTime = SBBufferUtils.cloneArray(Value);
	}

	public final void setCheckSum(byte[] Value)
	{
		this.FCheckSum = SBBufferUtils.cloneArray(Value);
	}

	public final void setTypeFlag(byte[] Value)
	{
		this.FTypeFlag = SBBufferUtils.cloneArray(Value);
	}

	public final void setLinkName(byte[] Value)
	{
		this.FLinkName = SBBufferUtils.cloneArray(Value);
	}

	public final void assign(TElBaseTarHeader Source)
	{
		// Source can only fail this test when it is null, so a null Source raises EElTarError
		// rather than a NullPointerException.
		if (Source instanceof TElBaseTarHeader)
		{
			this.FName = SBBufferUtils.cloneArray(Source.FName);
			this.FMode = SBBufferUtils.cloneArray(Source.FMode);
			this.FUID = SBBufferUtils.cloneArray(Source.FUID);
			this.FGID = SBBufferUtils.cloneArray(Source.FGID);
			this.FSize = SBBufferUtils.cloneArray(Source.FSize);
			this.FMTime = SBBufferUtils.cloneArray(Source.FMTime);
			this.FCheckSum = SBBufferUtils.cloneArray(Source.FCheckSum);
			this.FTypeFlag = SBBufferUtils.cloneArray(Source.FTypeFlag);
			this.FLinkName = SBBufferUtils.cloneArray(Source.FLinkName);
		}
		else 
			throw new EElTarError("Invalid type cast");
	}

	public final void assignTo(TElBaseTarHeader Dest)
	{
		// Same null check as in assign; a non-null Dest is filled from this header, so
		// a.assignTo(b) does the same as b.assign(a).
		if (Dest instanceof TElBaseTarHeader)
			Dest.assign(this);
		else 
			throw new EElTarError("Invalid type cast");
	}

	/**
	 * Buffer must reach at least offset 257, because the link name slot starts at 157 and is 100
	 * bytes long. Offsets follow the slot lengths in order: name 0, mode 100, UID 108, GID 116,
	 * size 124, mtime 136, checksum 148, type flag 156, link name 157.
	 */
	public final void loadFromBuffer(byte[] Buffer)
	{
		FName = (byte[])system.fpc_setlength_dynarr_generic(FName, new byte[100], false, true);
		SBBufferUtils.sbMove(Buffer, 0, FName, 0, FName != null ? FName.length : 0);
		FMode = (byte[])system.fpc_setlength_dynarr_generic(FMode, new byte[8], false, true);
		SBBufferUtils.sbMove(Buffer, 100, FMode, 0, FMode != null ? FMode.length : 0);
		FUID = (byte[])system.fpc_setlength_dynarr_generic(FUID, new byte[8], false, true);
		SBBufferUtils.sbMove(Buffer, 108, FUID, 0, FUID != null ? FUID.length : 0);
		FGID = (byte[])system.fpc_setlength_dynarr_generic(FGID, new byte[8], false, true);
		SBBufferUtils.sbMove(Buffer, 116, FGID, 0, FGID != null ? FGID.length : 0);
		FSize = (byte[])system.fpc_setlength_dynarr_generic(FSize, new byte[12], false, true);
		SBBufferUtils.sbMove(Buffer, 124, FSize, 0, FSize != null ? FSize.length : 0);
		FMTime = (byte[])system.fpc_setlength_dynarr_generic(FMTime, new byte[12], false, true);
		SBBufferUtils.sbMove(Buffer, 136, FMTime, 0, FMTime != null ? FMTime.length : 0);
		FCheckSum = (byte[])system.fpc_setlength_dynarr_generic(FCheckSum, new byte[8], false, true);
		SBBufferUtils.sbMove(Buffer, 148, FCheckSum, 0, FCheckSum != null ? FCheckSum.length : 0);
		FTypeFlag = (byte[])system.fpc_setlength_dynarr_generic(FTypeFlag, new byte[1], false, true);
		SBBufferUtils.sbMove(Buffer, 156, FTypeFlag, 0, FTypeFlag != null ? FTypeFlag.length : 0);
		FLinkName = (byte[])system.fpc_setlength_dynarr_generic(FLinkName, new byte[100], false, true);
		SBBufferUtils.sbMove(Buffer, 157, FLinkName, 0, FLinkName != null ? FLinkName.length : 0);
	}

	public final byte[] saveToBuffer()
	{
		// A new Java array is all zeros, so a slot whose field is shorter than the slot keeps
		// trailing zero bytes; for example, a 5-byte name fills bytes 0 to 4 and leaves bytes 5 to
		// 99 zero.
		byte[] result = new byte[257];
	
		// Because of the null checks, a null field copies zero bytes and its whole slot stays
		// zero.
		SBBufferUtils.sbMove(FName, 0, result, 0, FName != null ? FName.length : 0);
		SBBufferUtils.sbMove(FMode, 0, result, 100, FMode != null ? FMode.length : 0);
		SBBufferUtils.sbMove(FUID, 0, result, 108, FUID != null ? FUID.length : 0);
		SBBufferUtils.sbMove(FGID, 0, result, 116, FGID != null ? FGID.length : 0);
		SBBufferUtils.sbMove(FSize, 0, result, 124, FSize != null ? FSize.length : 0);
		SBBufferUtils.sbMove(FMTime, 0, result, 136, FMTime != null ? FMTime.length : 0);
		SBBufferUtils.sbMove(FCheckSum, 0, result, 148, FCheckSum != null ? FCheckSum.length : 0);
		SBBufferUtils.sbMove(FTypeFlag, 0, result, 156, FTypeFlag != null ? FTypeFlag.length : 0);
		SBBufferUtils.sbMove(FLinkName, 0, result, 157, FLinkName != null ? FLinkName.length : 0);
	
		return result;
	}

	public byte[] getCheckSum()
	{
		return FCheckSum;
	}

	public byte[] getGID()
	{
		return FGID;
	}

	public byte[] getLinkName()
	{
		return FLinkName;
	}

	public byte[] getMTime()
	{
		return FMTime;
	}

	public byte[] getMode()
	{
		return FMode;
	}

	public byte[] getName()
	{
		return FName;
	}

	public byte[] getSize()
	{
		return FSize;
	}

	public byte[] getTypeFlag()
	{
		return FTypeFlag;
	}

	public byte[] getUID()
	{
		return FUID;
	}

	/**
	 * Empty; the static block calls it once, when the class loads.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
