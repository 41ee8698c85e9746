/*
 * Stores one SFTP protocol version as a single-bit flag (version n as bit value 1 shl n, for 1 to
 * 6) together with its decimal string, and converts between the two. loadFromBuffer decodes the
 * string in the extension data into the flag. saveToBuffer encodes the flag back into the string
 * and the data. setVersionInt and getVersionInt map a 0-6 index to and from the flag.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.SSHCommon.SBSSHUtils;

public class TElSftpVersionSelectExtension extends TSBSftpExtendedAttribute
{

	/**
	 * Bit flag of the selected version: the load and save paths use 2, 4, 8, 16, 32 or 64 for
	 * versions 1 to 6, and setVersionInt can also set 1.
	 */
	short FVersion;

	String FVersionStr;

	public final void setVersionInt(int Value)
	{
		// Index n becomes 1 shl n, so 3 gives 8; a value outside 0-6 leaves FVersion unchanged.
		switch (Value)
		{
			case 0:
				FVersion = 1;
				break;
			case 1:
				FVersion = 2;
				break;
			case 2:
				FVersion = 4;
				break;
			case 3:
				FVersion = 8;
				break;
			case 4:
				FVersion = 16;
				break;
			case 5:
				FVersion = 32;
				break;
			case 6:
				FVersion = 64;
				break;
		}
	}

	public final int getVersionInt()
	{
		int result = 0;
		
		// Inverse of setVersionInt, so 16 gives 4; a flag with no case, including 0, yields 0, the
		// same as flag 1.
		switch (FVersion)
		{
			case 1:
				result = 0;
				break;
			case 2:
				result = 1;
				break;
			case 4:
				result = 2;
				break;
			case 8:
				result = 3;
				break;
			case 16:
				result = 4;
				break;
			case 32:
				result = 5;
				break;
			case 64:
				result = 6;
				break;
		}
		return result;
	}

	public short getVersion()
	{
		return FVersion;
	}

	public String getVersionStr()
	{
		return FVersionStr;
	}

	public void setVersion(short Value)
	{
		FVersion = Value;
	}

	public void setVersionStr(String Value)
	{
		FVersionStr = Value;
	}

	@Override
	public void assign(TSBSftpExtendedAttribute Value)
	{
		super.assign(Value);
		// The base class copies first, so on a wrong type the base state is already overwritten
		// when the exception is thrown.
		if (!(Value instanceof TElSftpVersionSelectExtension))
			throw new EElSFTPError("Invalid parameter");
		FVersion = ((TElSftpVersionSelectExtension) Value).FVersion;
		FVersionStr = ((TElSftpVersionSelectExtension) Value).FVersionStr;
	}

	@Override
	public boolean loadFromBuffer()
	{
		boolean result = false;
		// Only data tagged with the version-select extension type is decoded; any other type
		// returns false and leaves both fields as they were.
		if (SBBufferUtils.compareContent(FExtType, SBSftpCommon.SSH_EXT_VERSION_SELECT))
		{
			// The payload is read as a length-prefixed SSH string starting at offset 0 of the
			// whole buffer.
			FVersionStr = SBSSHUtils.readString(FExtData, 0, FExtData == null ? 0 : FExtData.length);
			// "3" becomes flag 8; for an unrecognised string FVersionStr keeps the text read, but
			// FVersion keeps its old value.
			if ((system.fpc_unicodestr_compare_equal((FVersionStr), "1") == 0))
				FVersion = 2;
			else
				if ((system.fpc_unicodestr_compare_equal(FVersionStr, "2") == 0))
					FVersion = 4;
				else
					if ((system.fpc_unicodestr_compare_equal(FVersionStr, "3") == 0))
						FVersion = 8;
					else
						if ((system.fpc_unicodestr_compare_equal(FVersionStr, "4") == 0))
							FVersion = 16;
						else
							if ((system.fpc_unicodestr_compare_equal(FVersionStr, "5") == 0))
								FVersion = 32;
							else
								if ((system.fpc_unicodestr_compare_equal(FVersionStr, "6") == 0))
									FVersion = 64;
								else
									// unknown version string
									return false;
			result = true;
		}
		return result;
	}

	@Override
	public void saveToBuffer()
	{
		byte[] tmpBuffer = null;
		// The tag is set here so that a saved attribute passes the type check in loadFromBuffer.
		FExtType = TByteArrayConst.assign(SBSftpCommon.SSH_EXT_VERSION_SELECT);
		// Flag 16 gives "4"; a flag with no case, such as 1 or 0, keeps whatever FVersionStr held
		// before.
		switch (FVersion)
		{
			case 2:
				FVersionStr = "1";
				break;
			case 4:
				FVersionStr = "2";
				break;
			case 8:
				FVersionStr = "3";
				break;
			case 16:
				FVersionStr = "4";
				break;
			case 32:
				FVersionStr = "5";
				break;
			case 64:
				FVersionStr = "6";
				break;
		}
		tmpBuffer = SBUtils.bytesOfString(FVersionStr);
		// Wraps the text bytes as an SSH string, the form that readString expects in
		// loadFromBuffer.
		FExtData = SBSSHUtils.writeString(tmpBuffer, false);
		// The temporary plain bytes are released once they have been wrapped.
		SBUtils.releaseArray(new byte[][]{tmpBuffer});
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper(){}
	
}
