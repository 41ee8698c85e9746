/*
 * Holds the header fields of one gzip member: name, modification time, size, checksums, comment,
 * extra field and an operating-system code. FFlag is one byte of header flags, and each Has*
 * getter and setter pair reads or changes a single bit of it: text 1, header CRC 2, extra 4, name
 * 8, comment 16. getFileSystem and setFileSystem convert between the stored numeric code (0 to 13,
 * with 255 for unknown) and the TSBGZipFileSystem enum. The constructor stamps the current time,
 * either local or UTC depending on SBArcBase.
 */
package obnorix.ZIP;

import java.util.Date;

import org.freepascal.rtl.TObject;

public class TElGZipFileAttributes extends TObject
{
	protected String FName = "";

	protected java.util.Date FModifyTime;

	protected long FSize;

	/**
	 * Raw flag byte; the Has* accessors give named access to its low five bits.
	 */
	protected byte FFlag;

	protected int FCRC16;

	protected int FCRC32;

	protected String FComment;

	/**
	 * Numeric operating-system code; 255 (set in the constructor) is read back as fsUnknown.
	 */
	protected byte FFileSystem;

	protected byte[] FExtraField;

	protected byte FExtraFlag;
	//EXTRA FIELD
	public final void setExtraField(byte[] Value)
	{
		FExtraField = obnorix.Base.SBBufferUtils.cloneArray(Value);
	}

	public final boolean getHasText()
	{
		// Masks the bit with 1, so for example FFlag 0x0A (8 and 2) gives false here but true for
		// getHasName and getHasCRC.
		return (short) (((short) (FFlag & 0xff)) & ((short) (1 & 0xff))) != 0;
	}

	public final void setHasText(boolean Value)
	{
		// Clearing ANDs the flag with the complement of the bit, and setting ORs it in, so the
		// other flag bits are kept.
		if (!Value)
			FFlag = (byte)((byte)(FFlag & 0xff) & (byte) ((byte) (~(1 & 0xFF)) & 0xff));
		else
			FFlag = (byte)((byte) ((byte) (FFlag & 0xff) | (byte)(1 & 0xff)) & 0xff);
	}

	public final boolean getHasCRC()
	{
		return (short) (((short) (FFlag & 0xff)) & ((short) (2 & 0xff))) != 0;
	}

	public final void setHasCRC(boolean Value)
	{
		if (!Value)
			FFlag = (byte)((byte)(FFlag & 0xff) & (byte) ((byte) (~(2 & 0xFF)) & 0xff));
		else
			FFlag = (byte)((byte) ((byte) (FFlag & 0xff) | (byte)(2 & 0xff)) & 0xff);
	}

	public final boolean getHasExtra()
	{
		return (short) (((short) (FFlag & 0xff)) & ((short) (4 & 0xff))) != 0;
	}

	public final void setHasExtra(boolean Value)
	{
		if (!Value)
			FFlag = (byte)((byte)(FFlag & 0xff) & (byte) ((byte) (~(4 & 0xFF)) & 0xff));
		else
			FFlag = (byte)((byte) ((byte) (FFlag & 0xff) | (byte)(4 & 0xff)) & 0xff);
	}

	public final boolean getHasName()
	{
		return (short) (((short) (FFlag & 0xff)) & ((short) (8 & 0xff))) != 0;
	}

	public final void setHasName(boolean Value)
	{
		if (!Value)
			FFlag = (byte)((byte)(FFlag & 0xff) & (byte) ((byte) (~(8 & 0xFF)) & 0xff));
		else
			FFlag = (byte)((byte) ((byte) (FFlag & 0xff) | (byte)(8 & 0xff)) & 0xff);
	}

	public final boolean getHasComment()
	{
		return (short) (((short) (FFlag & 0xff)) & ((short) (16 & 0xff))) != 0;
	}

	public final void setHasComment(boolean Value)
	{
			if (!Value)
				FFlag = (byte)((byte)(FFlag & 0xff) & (byte) ((byte) (~(16 & 0xFF)) & 0xff));
			else
				FFlag = (byte)((byte) ((byte) (FFlag & 0xff) | (byte)(16 & 0xff)) & 0xff);
	}

	public void setComment(String value)
	{
		FComment = value;
	}

	public int getCRC16() {
		return FCRC16;
	}

	public int getCRC32() {
		return FCRC32;
	}

	public String getComment() {
		return FComment;
	}

	/**
	 * Returns the stored array itself, which is null until setExtraField is called.
	 */
	public byte[] getExtraField() {
		return FExtraField;
	}

	public byte getExtraFlag() {
		return (byte)(FExtraFlag & 0xff);
	}

	public String getFileName() {
		return FName;
	}

	public long getFileSize() {
		return FSize;
	}

	public byte getFileSystemCode() {
		return (byte)(FFileSystem & 0xff);
	}

	public byte getFlag() {
		return (byte)(FFlag & 0xff);
	}

	public Date getModifyTime() {
		return FModifyTime;
	}

	public void setCRC16(int value)
	{
		FCRC16 = value;
	}

	public void setCRC32(int value)
	{
		FCRC32 = value;
	}

	public void setExtraFlag(byte value) {
		FExtraFlag = (byte)(value & 0xff);
	}

	public void setFileName(String value)
	{
		FName = value;
	}

	public void setFileSize(long value)
	{
		FSize = value;
	}

	public void setFileSystemCode(byte value)
	{
		FFileSystem = (byte)(value & 0xff);;
	}

	public void setFlag(byte value)
	{
		FFlag = (byte)(value & 0xff);
	}

	public void setModifyTime(Date value)
	{
		FModifyTime = value;
	}


	public final TSBGZipFileSystem getFileSystem()
	{
		TSBGZipFileSystem result = TSBGZipFileSystem.fsFAT;
		// Masking with 0xff reads the byte as 0 to 255, and any code above 13 falls through to
		// fsUnknown.
		switch ((FFileSystem & 0xff))
		{
			case 0:
			{
				result = TSBGZipFileSystem.fsFAT;
				break;
			}
			case 1:
			{
				result = TSBGZipFileSystem.fsAmiga;
				break;
			}
			case 2:
			{
				result = TSBGZipFileSystem.fsVMS;
				break;
			}
			case 3:
			{
				result = TSBGZipFileSystem.fsUnix;
				break;
			}
			case 4:
			{
				result = TSBGZipFileSystem.fmVMCMS;
				break;
			}
			case 5:
			{
				result = TSBGZipFileSystem.fsAtariTOS;
				break;
			}
			case 6:
			{
				result = TSBGZipFileSystem.fsHPFS;
				break;
			}
			case 7:
			{
				result = TSBGZipFileSystem.fsMacintosh;
				break;
			}
			case 8:
			{
				result = TSBGZipFileSystem.fdZSystem;
				break;
			}
			case 9:
			{
				result = TSBGZipFileSystem.fsCPM;
				break;
			}
			case 10:
			{
				result = TSBGZipFileSystem.fsTOPS20;
				break;
			}
			case 11:
			{
				result = TSBGZipFileSystem.fsNTFS;
				break;
			}
			case 12:
			{
				result = TSBGZipFileSystem.fsQDOS;
				break;
			}
			case 13:
			{
				result = TSBGZipFileSystem.fsAcornRISCOS;
				break;
			}
			default:
			{
				result = TSBGZipFileSystem.fsUnknown;
				break;
			}
		}
		return result;
	}

	public final void setFileSystem(TSBGZipFileSystem value)
	{
		// Works on the enum's ordinal: ordinals 0 to 13 are stored as the same number, and any
		// other ordinal is stored as 255.
		switch (value.fpcOrdinal())
		{
			case 0:
			{
				FFileSystem = (byte)(0 & 0xff);
				break;
			}
			case 1:
			{
				FFileSystem = (byte)(1 & 0xff);
				break;
			}
			case 2:
			{
				FFileSystem = (byte)(2 & 0xff);
				break;
			}
			case 3:
			{
				FFileSystem = (byte)(3 & 0xff);
				break;
			}
			case 4:
			{
				FFileSystem = (byte)(4 & 0xff);
				break;
			}
			case 5:
			{
				FFileSystem = (byte)(5 & 0xff);
				break;
			}
			case 6:
			{
				FFileSystem = (byte)(6 & 0xff);
				break;
			}
			case 7:
			{
				FFileSystem = (byte)(7 & 0xff);
				break;
			}
			case 8:
			{
				FFileSystem = (byte)(8 & 0xff);
				break;
			}
			case 9:
			{
				FFileSystem = (byte)(9 & 0xff);
				break;
			}
			case 10:
			{
				FFileSystem = (byte)(10 & 0xff);
				break;
			}
			case 11:
			{
				FFileSystem = (byte)(11 & 0xff);
				break;
			}
			case 12:
			{
				FFileSystem = (byte)(12 & 0xff);
				break;
			}
			case 13:
			{
				FFileSystem = (byte)(13 & 0xff);
				break;
			}
			default:
			{
				FFileSystem = (byte)(255 & 0xff);
				break;
			}
		}
	}

	public final void assignTo(TElGZipFileAttributes Target)
	{
		// An instanceof test on a declared TElGZipFileAttributes fails only for null, so a null
		// target raises EElGZipError instead of a NullPointerException.
		if (Target instanceof TElGZipFileAttributes)
			Target.assign(this);
		else
			throw new EElGZipError("Invalid type cast");
	}

	public final void assign(TElGZipFileAttributes Source)
	{
		// As in assignTo, this branch rejects only a null source.
		if (Source instanceof TElGZipFileAttributes)
		{
			// Copies name, time, size, flag, both CRCs, comment and file-system code; the target
			// keeps its own extra field and extra flag.
			FName = Source.FName;
			FModifyTime = Source.FModifyTime;
			FSize = Source.FSize;
			FFlag = (byte)(Source.FFlag & 0xff);
			FCRC16 = Source.FCRC16;
			FCRC32 = Source.FCRC32;
			FComment = Source.FComment;
			FFileSystem = (byte)(Source.FFileSystem & 0xff);
		}
		else
			throw new EElGZipError("Invalid type cast");
	}

	public TElGZipFileAttributes()
	{
		// The choice between local time and UTC is read once, when the object is created.
		if (SBArcBase.getUseUTCTimeInNewEntries() == false)
			FModifyTime = obnorix.Base.SBDateUtils.dateTimeNow();
		else
			FModifyTime = obnorix.Base.SBDateUtils.dateTimeUtcNow();
		FSize = 0;
		FFlag = (byte)(0 & 0xff);
		FCRC16 = 0;
		FCRC32 = 0;
		FComment = "";
		// Starts as the unknown file system; the flag byte starts at zero, so every Has* getter
		// returns false.
		FFileSystem = (byte)(0xFF & 0xff);
	}

	public void Destroy()
	{
		// releaseArray receives the field through a one-element array so that it can replace the
		// reference, and the result is written back to FExtraField before the base class is
		// destroyed.
		byte[][] tmpRef = new byte[][]{FExtraField};
		obnorix.Base.SBUtils.releaseArray(tmpRef);
		FExtraField = tmpRef[0];
		super.Destroy();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
