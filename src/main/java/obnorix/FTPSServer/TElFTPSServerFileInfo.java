/*
 * Holds one file's listing attributes together with FIncludedAttributes, an int bit mask of the
 * attributes that are present. Setters write only their own field and never touch the mask, so a
 * caller marks each value separately through includeAttribute or setIncludedAttributes.
 */
package obnorix.FTPSServer;

import java.util.Date;

import org.freepascal.rtl.TObject;

public class TElFTPSServerFileInfo extends TObject
{
	public long FSize = 0L;
	public String FName = new String();
	public int FUnixPermissions = 0;
	public TSBFTPSServerFileType FFileType = TSBFTPSServerFileType.fstFile;
	public Date FModificationDate = new Date();
	public Date FCreationDate = new Date();
	public String FOwner = new String();
	public String FGroup = new String();
	public int FIncludedAttributes = 0;
	static {
		fpc_init_typed_consts_helper();
	}

	public final boolean attributeIncluded(int attribute)
	{
		boolean result;
		// True when any given bit is set: with a mask of 6, attributeIncluded(2) gives 2 & 6 = 2,
		// true, and attributeIncluded(1) gives 1 & 6 = 0, false.
		result = ((attribute & FIncludedAttributes)) != 0;
		return result;
	}

	public final void excludeAttribute(int attribute)
	{
		// Clears only the given bits: with a mask of 6, excludeAttribute(2) computes ~2 & 6 = 4.
		FIncludedAttributes = (~attribute) & FIncludedAttributes;
	}

	public Date getCreationDate()
	{
		Date result;
		result = FCreationDate;
		return result;
	}

	public TSBFTPSServerFileType getFileType()
	{
		TSBFTPSServerFileType result = TSBFTPSServerFileType.fstFile;
		result = FFileType;
		return result;
	}

	public String getGroup()
	{
		String result = "";
		result = FGroup;
		return result;
	}

	public int getIncludedAttributes()
	{
		int result = 0;
		result = FIncludedAttributes;
		return result;
	}

	public Date getModificationDate()
	{
		Date result;
		result = FModificationDate;
		return result;
	}

	public String getName()
	{
		String result = "";
		result = FName;
		return result;
	}

	public String getOwner()
	{
		String result = "";
		result = FOwner;
		return result;
	}

	public long getSize()
	{
		long result = 0L;
		result = FSize;
		return result;
	}

	public int getUnixPermissions()
	{
		int result = 0;
		result = FUnixPermissions;
		return result;
	}

	public final void includeAttribute(int attribute)
	{
		FIncludedAttributes = attribute | FIncludedAttributes;
	}

	public void setCreationDate(Date value)
	{
		FCreationDate = value;
	}

	public void setFileType(TSBFTPSServerFileType value)
	{
		FFileType = value;
	}

	public void setGroup(String value)
	{
		FGroup = value;
	}

	public void setIncludedAttributes(int value)
	{
		// Replaces the whole mask, dropping any bits set before.
		FIncludedAttributes = value;
	}

	public void setModificationDate(Date value)
	{
		FModificationDate = value;
	}

	public void setName(String value)
	{
		FName = value;
	}

	public void setOwner(String value)
	{
		FOwner = value;
	}

	public void setSize(long value)
	{
		FSize = value;
	}

	public void setUnixPermissions(int value)
	{
		FUnixPermissions = value;
	}

	public static void fpc_init_typed_consts_helper() {
	}
}
