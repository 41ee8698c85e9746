/*
 * Holds one parsed directory-listing entry; fpcDeepCopy copies it field by field.
 */
package obnorix.FTPSClient;

import java.util.Date;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TSBFTPFileInfo extends FpcBaseRecordType
{
	public String FileName;
	public long FileSize;
	public short FileType;
	public Date FileDate;
	public short EntryFormat;
	public String RawData;

	static
	{
		fpc_init_typed_consts_helper();
	}

	@Override
	public final void fpcDeepCopy(FpcBaseRecordType aDest)
	{
		TSBFTPFileInfo aDst = (TSBFTPFileInfo)aDest;
		aDst.FileName = FileName;
		aDst.FileSize = FileSize;
		aDst.FileType = FileType;
		// The Date object is shared, not cloned, so changing it through one record also shows
		// through the other.
		aDst.FileDate = FileDate;
		aDst.EntryFormat = EntryFormat;
		aDst.RawData = RawData;
	}
	
	public final void fpcInitializeRec()
	{
		// Sets only the two string fields; the numeric fields and FileDate keep their current
		// values.
		FileName = "";
		RawData = "";
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
