/*
 * Encodes and decodes the newline SFTP extension. On load it accepts both the standard type and a
 * vendor variant, but on save it always writes the standard type with the raw newline bytes.
 */
package obnorix.SFTPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.SSHCommon.SBSSHUtils;

public class TElSftpNewlineExtension extends TSBSftpExtendedAttribute
{
	byte[] FNewline;

	public byte[] getNewline()
	{
		return FNewline;
	}

	public void setNewline(byte[] value)
	{
		this.FNewline = value;
	}


	@Override
	public void assign(TSBSftpExtendedAttribute src)
	{
		super.assign(src);
		if (!(src instanceof TElSftpNewlineExtension))
		{
			throw new EElSFTPError("Invalid parameter");
		}

		FNewline = ((TElSftpNewlineExtension)src).FNewline;
	}

	@Override
	public boolean loadFromBuffer()
	{
		boolean result = false;
		if (SBBufferUtils.compareContent(FExtType, SBSftpCommon.SSH_EXT_NEWLINE))
		{
			FNewline = FExtData;
			result = true;
		}
		else
		{
			if (SBBufferUtils.compareContent(FExtType, SBSftpCommon.SSH_EXT_NEWLINE_VANDYKE))
			{
				// For the vendor type, empty data or data whose first byte is non-zero is used
				// raw. A leading zero byte means the data is decoded with readBuffer.
				if ((FExtData!=null ? FExtData.length : 0) <= 0 || (int)(FExtData[0])!=0)
				{
					FNewline = FExtData;
				}
				else
				{
					FNewline = SBSSHUtils.readBuffer(FExtData, 0, FExtData != null ? FExtData.length : 0);
				}
				result = true;
			}
			else
			{
				// Any other type empties FNewline as well as returning false.
				result = false;
				FNewline = SBUtils.emptyArray();
			}
		}
		return result;
	}

	@Override
	public void saveToBuffer()
	{
		FExtType = TByteArrayConst.assign(SBSftpCommon.SSH_EXT_NEWLINE);
		FExtData = FNewline;
	}



}
