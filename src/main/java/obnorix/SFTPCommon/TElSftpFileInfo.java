/*
 * Describes one entry of an SFTP listing: its name, long name, path, and an attributes object
 * created with the entry. copyTo copies the entry into another one. Destroy frees the attributes
 * object and releases the two name strings.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;

public class TElSftpFileInfo extends TObject
{
	String FName = "";

	public String getName()
	{
		return FName;
	}

	public void setName(String value)
	{
		FName = value;
	}


	String FLongName = "";

	public String getLongName()
	{
		return FLongName;
	}

	public void setLongName(String value)
	{
		FLongName = value;
	}


	TElSftpFileAttributes FAttributes = new TElSftpFileAttributes();

	public TElSftpFileAttributes getAttributes()
	{
		return FAttributes;
	}


	String FPath;

	public String getPath()
	{
		return FPath;
	}

	public void setPath(String value)
	{
		FPath = value;
	}


	/**
	 * Strings are copied by reference, while the attributes are copied into the existing
	 * attributes object of fileInfo. fileInfo must therefore be non-null and hold its own
	 * attributes.
	 */
	public final void copyTo(TElSftpFileInfo fileInfo)
	{
		fileInfo.FName = FName;
		fileInfo.FLongName = FLongName;
		fileInfo.FPath = FPath;
		FAttributes.copyTo(fileInfo.getAttributes());
	}

	@Override
	public void Destroy()
	{
		Object[] attributesRef = {FAttributes};
		SBUtils.freeAndNil(attributesRef);
		FAttributes = (TElSftpFileAttributes)attributesRef[0];
		String[] nameRef = new String[1];
		system.fpc_initialize_array_unicodestring(nameRef, 0);
		nameRef[0] = FName;
		SBUtils.releaseString(nameRef);
		FName = nameRef[0];
		String[] longNameRef = new String[1];
		system.fpc_initialize_array_unicodestring(longNameRef, 0);
		longNameRef[0] = FLongName;
		SBUtils.releaseString(longNameRef);
		FLongName = longNameRef[0];
		super.Destroy();
	}




}
