/*
 * Holds one file entry's name, path, size, date, type code, entry format and raw text behind
 * getters and setters. It can overwrite these fields from another TElFTPFileInfo or from a
 * TSBFTPFileInfo record.
 */
package obnorix.FTPSClient;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBBaseObject;

@SuppressWarnings("WeakerAccess")
public class TElFTPFileInfo extends TSBBaseObject
{
	/**
	 * FPath is not initialised here, so getPath returns null until setPath or
	 * assign(TElFTPFileInfo) sets it.
	 */
	public TElFTPFileInfo()
	{
		FFileDate = SBDateUtils.emptyDateTime();
		FFileType = 0;
		FName = SBStrUtils.EmptyString;
		FSize = 0;
		FEntryFormat = 0;
		FRawData = SBStrUtils.EmptyString;
	}

	protected String FPath;
	protected Date FFileDate;
	protected short FFileType;
	protected String FName;
	protected long FSize;
	protected short FEntryFormat;
	protected String FRawData;

	/**
	 * A null info throws NullPointerException at the first read. The Date is shared by reference,
	 * so a later change to it shows in both objects.
	 */
	public final void assign(TElFTPFileInfo info)
	{
		FName = info.getName();
		FPath = info.getPath();
		FSize = info.getSize();
		FFileType = info.getFileType();
		FFileDate = info.getFileDate();
		FEntryFormat = info.FEntryFormat;
		FRawData = info.FRawData;
	}

	public final void assign(TSBFTPFileInfo info)
	{
		// Reads from a deep copy rather than from info itself. FPath keeps its current value
		// because this overload copies no path.
		TSBFTPFileInfo _info = new TSBFTPFileInfo();
		info.fpcDeepCopy(_info);
		FName = _info.FileName;
		FSize = _info.FileSize;
		FFileType = _info.FileType;
		FFileDate = _info.FileDate;
		FEntryFormat = _info.EntryFormat;
		FRawData = _info.RawData;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	@SuppressWarnings("EmptyMethod")
	public static void fpc_init_typed_consts_helper()
	{
	}

	public short getEntryFormat()
	{
		return FEntryFormat;
	}

	public Date getFileDate()
	{
		return FFileDate;
	}

	public short getFileType()
	{
		return FFileType;
	}

	public String getName()
	{
		return FName;
	}

	public String getPath()
	{
		return FPath;
	}

	public String getRawData()
	{
		return FRawData;
	}

	public long getSize()
	{
		return FSize;
	}

	public void setEntryFormat(short value)
	{
		FEntryFormat = value;
	}

	public void setFileDate(Date value)
	{
		FFileDate = value;
	}

	public void setFileType(short value)
	{
		FFileType = value;
	}

	public void setName(String value)
	{
		FName = value;
	}

	public void setPath(String value)
	{
		FPath = value;
	}

	public void setRawData(String value)
	{
		FRawData = value;
	}

	public void setSize(long value)
	{
		FSize = value;
	}
}
