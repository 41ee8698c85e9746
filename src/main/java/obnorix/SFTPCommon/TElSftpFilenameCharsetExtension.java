/*
 * Encodes and decodes the filename-charset SFTP extension, whose data is the charset name as
 * bytes.
 */
package obnorix.SFTPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElSftpFilenameCharsetExtension extends TSBSftpExtendedAttribute
{
	String FCharset;

	public String getCharset()
	{
		return FCharset;
	}

	public void setCharset(String value)
	{
		this.FCharset = value;
	}


	@Override
	public void assign(TSBSftpExtendedAttribute src)
	{
		super.assign(src);
		// super.assign runs before this check, so a src of another type has its base fields copied
		// before the error is thrown.
		if (!(src instanceof TElSftpFilenameCharsetExtension))
			throw new EElSFTPError("Invalid parameter");
		FCharset = ((TElSftpFilenameCharsetExtension)src).FCharset;
	}

	@Override
	public boolean loadFromBuffer()
	{
		// On any other extension type this returns false and leaves FCharset unchanged.
		boolean result = SBBufferUtils.compareContent(FExtType, SBSftpCommon.SSH_EXT_FILENAME_CHARSET);
		if (result)
		{
			FCharset = SBUtils.stringOfBytes(FExtData);
		}
		return result;
	}

	@Override
	public void saveToBuffer()
	{
		FExtType = TByteArrayConst.assign(SBSftpCommon.SSH_EXT_FILENAME_CHARSET);
		FExtData = SBUtils.bytesOfString(FCharset);
	}



}
