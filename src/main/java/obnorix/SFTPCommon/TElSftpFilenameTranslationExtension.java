/*
 * Encodes and decodes the filename-translation-control SFTP extension, whose data carries one
 * boolean held in FDoTranslate.
 */
package obnorix.SFTPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.SSHCommon.SBSSHUtils;

public class TElSftpFilenameTranslationExtension extends TSBSftpExtendedAttribute
{
	boolean FDoTranslate;

	public boolean getDoTranslate()
	{
		return FDoTranslate;
	}

	public void setDoTranslate(boolean value)
	{
		this.FDoTranslate = value;
	}


	@Override
	public void assign(TSBSftpExtendedAttribute src)
	{
		super.assign(src);
		if (!(src instanceof TElSftpFilenameTranslationExtension))
		{
			throw new EElSFTPError("Invalid parameter");
		}

		this.FDoTranslate = ((TElSftpFilenameTranslationExtension)src).FDoTranslate;
	}

	@Override
	public boolean loadFromBuffer()
	{
		boolean result = false;
		if (SBBufferUtils.compareContent(FExtType, SBSftpCommon.SSH_EXT_FILENAME_TRANSLATION_CONTROL))
		{
			// Empty data gives false and leaves FDoTranslate unchanged, even when the type
			// matches. Otherwise the boolean is read from offset 0 of the data.
			if ((FExtData!=null ? FExtData.length : 0) > 0)
			{
				FDoTranslate = SBSSHUtils.readBoolean(FExtData, 0, FExtData != null ? FExtData.length : 0);
				result = true;
			}
		}
		return result;
	}

	@Override
	public void saveToBuffer()
	{
		FExtType = TByteArrayConst.assign(SBSftpCommon.SSH_EXT_FILENAME_TRANSLATION_CONTROL);
		// Type and data are always written as a pair, so a later loadFromBuffer on the same object
		// reads FDoTranslate back.
		FExtData = SBSSHUtils.writeBoolean(FDoTranslate);
	}



}
