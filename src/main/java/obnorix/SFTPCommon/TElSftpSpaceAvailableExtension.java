/*
 * Implements an extended attribute whose payload is a single path string, tagged with the
 * SSH_EXT_SPACE_AVAILABLE type. loadFromBuffer accepts only that type and decodes FPath from
 * FExtData using FUseUTF8 and the remote-to-local conversion. saveToBuffer sets the tag and
 * encodes FPath the other way.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.SSHCommon.SBSSHCommon;
import obnorix.SSHCommon.SBSSHUtils;

public class TElSftpSpaceAvailableExtension extends TSBSftpExtendedAttribute
{
	String FPath;	
	
	@Override
	public void assign(TSBSftpExtendedAttribute source)
	{
		super.assign(source);
		if (!(source instanceof TElSftpSpaceAvailableExtension))
			throw new EElSFTPError("Invalid parameter");
		
		TElSftpSpaceAvailableExtension p = (TElSftpSpaceAvailableExtension)(source);
		FPath = p.FPath;
	}
	
	@Override
	public void Destroy()
	{
		// releaseString works on a one-element array so it can replace the reference it releases.
		String[] tempStrings0 = new String[1];
		system.fpc_initialize_array_unicodestring(tempStrings0, 0);
		tempStrings0[0] = FPath;
		SBUtils.releaseString(tempStrings0);
		FPath = tempStrings0[0];
		super.Destroy();
	}
	
	@Override
	public boolean loadFromBuffer()
	{
		boolean Result = false;
		
		// Any other extension type leaves FPath unchanged and returns false.
		if (SBBufferUtils.compareContent(FExtType, SBSftpCommon.SSH_EXT_SPACE_AVAILABLE))
		{
			int l = 0;
			// Null data is read with a length of 0.
			if (FExtData != null)
				l = FExtData.length;
			try
			{
				byte[][] buf = new byte[1][];
				buf[0] = SBSSHUtils.readBuffer(FExtData, 0, l);
				FPath = SBSSHCommon.sshDecodeString(buf[0], FUseUTF8, FRemoteEncodingToLocal);
				SBUtils.releaseArray(buf);
				
				Result = true;
			}
			catch (Exception e)
			{
				// defaultExceptionHandler decides whether the error propagates; otherwise the
				// method returns false.
				if (SBBaseClasses.defaultExceptionHandler(e, ""))
					throw e;
			}
			
		}
		return Result;
	}
	
	@Override
	public void saveToBuffer()
	{
		// Sets the type tag as well as the data, so a later loadFromBuffer on the same object
		// passes its type check.
		FExtType = TByteArrayConst.assign(SBSftpCommon.SSH_EXT_SPACE_AVAILABLE);
		FExtData = SBSSHUtils.writeString(SBSSHCommon.sshEncodeString(FPath, FUseUTF8, FRemoteEncodingFromLocal), false);
	}
	
	public String getPath()
    {
        return FPath;
    }

    public void setPath(String value)
    {
    	FPath = value;
    }
    
    static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
}
