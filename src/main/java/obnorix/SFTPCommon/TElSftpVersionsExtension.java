/*
 * Holds a set of SFTP protocol versions as a bitmask (version n as bit value 1 shl n, for 1 to 6)
 * together with its comma-separated text form. loadFromBuffer parses the raw extension bytes into
 * the mask. saveToBuffer rebuilds the text in ascending order from the mask and stores its bytes
 * as the data.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElSftpVersionsExtension extends TSBSftpExtendedAttribute
{

	/**
	 * Bitmask of versions, where bits 2 through 64 stand for versions 1 through 6.
	 */
	short FVersions;

	String FVersionsStr;

	public short getVersions()
	{
		return FVersions;
	}

	public String getVersionsStr()
	{
		return FVersionsStr;
	}

	public void setVersions(short Value)
	{
		FVersions = Value;
	}

	@Override
	public void assign(TSBSftpExtendedAttribute Value)
	{
		super.assign(Value);
		if (!(Value instanceof TElSftpVersionsExtension))
			throw new EElSFTPError("Invalid parameter");
		FVersions = ((TElSftpVersionsExtension) Value).FVersions;
		FVersionsStr = ((TElSftpVersionsExtension) Value).FVersionsStr;
	}

	@Override
	public boolean loadFromBuffer()
	{
		boolean result = false;
		String[] versplit;
		int i = 0;
		versplit = new String[0];
		if (SBBufferUtils.compareContent(FExtType, SBSftpCommon.SSH_EXT_VERSIONS))
		{
			// Unlike the version-select extension, the data is taken as plain string bytes, not as
			// a length-prefixed SSH string.
			FVersionsStr = SBUtils.stringOfBytes(FExtData);
			// The mask is rebuilt from scratch, so versions from an earlier load do not carry
			// over.
			FVersions = 0;
			versplit = SBStrUtils.stringSplit(FVersionsStr, ',');
			// For "3,4,6" the bits 8, 16 and 64 are set, giving 88; an entry that is not exactly
			// "1" to "6", such as "7", is skipped.
			for (i = 0; i <= (versplit == null ? 0 : versplit.length) - 1; i++)
			{
				if ((system.fpc_unicodestr_compare_equal((versplit[i]), "1") == 0))
					FVersions = (short) (FVersions | 2);
				else
					if ((system.fpc_unicodestr_compare_equal(versplit[i], "2") == 0))
						FVersions = (short) (FVersions | 4);
					else
						if ((system.fpc_unicodestr_compare_equal(versplit[i], "3") == 0))
							FVersions = (short) (FVersions | 8);
						else
							if ((system.fpc_unicodestr_compare_equal(versplit[i], "4") == 0))
								FVersions = (short) (FVersions | 16);
							else
								if ((system.fpc_unicodestr_compare_equal(versplit[i], "5") == 0))
									FVersions = (short) (FVersions | 32);
								else
								{
									if ((system.fpc_unicodestr_compare_equal(versplit[i], "6") == 0))
										FVersions = (short) (FVersions | 64);
								}
			}
			// Any content counts as success once the type matches, even if no entry was
			// recognised.
			result = true;
		}
		return result;
	}

	@Override
	public void saveToBuffer()
	{
		FExtType = TByteArrayConst.assign(SBSftpCommon.SSH_EXT_VERSIONS);
		FVersionsStr = "";
		// Bits are tested from low to high so the text lists versions in ascending order; mask 24
		// gives "3,4," before trimming. Bits outside 2-64 are not written.
		if ((short) (FVersions & 2) != 0)
			FVersionsStr = FVersionsStr + "1,";
		if ((short) (FVersions & 4) != 0)
			FVersionsStr = FVersionsStr + "2,";
		if ((short) (FVersions & 8) != 0)
			FVersionsStr = FVersionsStr + "3,";
		if ((short) (FVersions & 16) != 0)
			FVersionsStr = FVersionsStr + "4,";
		if ((short) (FVersions & 32) != 0)
			FVersionsStr = FVersionsStr + "5,";
		if ((short) (FVersions & 64) != 0)
			FVersionsStr = FVersionsStr + "6,";
		// drop the trailing comma
		if ((FVersionsStr == null ? 0 : FVersionsStr.length()) > 0)
			FVersionsStr = SBStrUtils.stringSubstring(FVersionsStr, 1, (FVersionsStr != null ? FVersionsStr.length() : 0) - 1);
		// The bytes are stored raw, with no length prefix, which matches how loadFromBuffer reads
		// them.
		FExtData = SBUtils.bytesOfString(FVersionsStr);
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper(){}
	
}
