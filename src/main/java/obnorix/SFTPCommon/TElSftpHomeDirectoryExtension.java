/*
 * Encodes and decodes the home-directory SFTP extension, whose data holds one encoded string kept
 * in FUsername. Strings are converted with sshEncodeString and sshDecodeString. Both use the base
 * class's UTF-8 flag and its remote-charset converters, so the bytes produced or accepted depend
 * on how those are set.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.SSHCommon.SBSSHCommon;
import obnorix.SSHCommon.SBSSHUtils;

public class TElSftpHomeDirectoryExtension extends TSBSftpExtendedAttribute
{
	String FUsername;

	public String getUsername()
	{
		return FUsername;
	}

	public void setUsername(String value)
	{
		this.FUsername = value;
	}


	@Override
	public void assign(TSBSftpExtendedAttribute src)
	{
		super.assign(src);
		if (!(src instanceof TElSftpHomeDirectoryExtension))
		{
			throw new EElSFTPError("Invalid parameter");
		}

		FUsername = ((TElSftpHomeDirectoryExtension)src).FUsername;
	}

	@Override
	public void Destroy()
	{
		String[] usernameRef = new String[1];
		system.fpc_initialize_array_unicodestring(usernameRef, 0);
		usernameRef[0] = FUsername;
		SBUtils.releaseString(usernameRef);
		FUsername = usernameRef[0];
		super.Destroy();
	}

	@Override
	public boolean loadFromBuffer()
	{
		boolean result = false;
		if (SBBufferUtils.compareContent(this.FExtType, SBSftpCommon.SSH_EXT_HOME_DIRECTORY))
		{
			try 
			{
				// If reading or decoding throws, the handler either rethrows or lets the method
				// return false.
				byte[] s = SBSSHUtils.readBuffer(FExtData, 0, FExtData != null ? FExtData.length : 0);
				FUsername = SBSSHCommon.sshDecodeString(s, FUseUTF8, FRemoteEncodingToLocal);
				byte[][] sRef = new byte[1][];
				system.fpc_initialize_array_dynarr(sRef, 0);
				sRef[0] = s;
				SBUtils.releaseArray(sRef);
				s = sRef[0];
				result = true;
			}
			catch (Exception E)
			{
				if (SBBaseClasses.defaultExceptionHandler(E, ""))
					throw E;
			}
		}
		return result;
	}

	@Override
	public void saveToBuffer()
	{
		FExtType = TByteArrayConst.assign(SBSftpCommon.SSH_EXT_HOME_DIRECTORY);
		byte[] s = SBSSHCommon.sshEncodeString(FUsername, FUseUTF8, FRemoteEncodingFromLocal);
		// The encoded bytes pass through writeString before being stored as the extension data.
		// The temporary array is then released.
		FExtData = SBSSHUtils.writeString(s, false);
		byte[][] sRef = new byte[1][];
		system.fpc_initialize_array_dynarr(sRef, 0);
		sRef[0] = s;
		SBUtils.releaseArray(sRef);
		s = sRef[0];
	}



}
