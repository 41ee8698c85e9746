/*
 * Holds the SFTP options a session requests or negotiates: desired access, rename and
 * request-attribute flags, a filename charset, and four extension objects, each paired with an
 * availability flag. assign copies all of them from another instance and fills this object's own
 * extension objects in place. assignTo runs the same copy in the other direction.
 * requestAttributesByVersion builds the attribute mask for a given protocol version. It uses
 * either fixed per-version values or FRequestAttributes translated through
 * getRequestAttributesUInt32.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;

public class TElSftpExtendedProperties extends TObject
{
	int FDesiredAccess;
	boolean FAutoAdjustDesiredAccess = true;
	int FRequestAttributes;
	int FRenameFlags;
	/**
	 * Defaults to true, so requestAttributesByVersion uses its fixed per-version values until this
	 * is cleared. In that mode FRequestAttributes is consulted only for version 6 and later, where
	 * a value of exactly 1 selects 0x00000001.
	 */
	boolean FAutoAdjustRequestAttributes = true;
	boolean FSupportedAvailable;
	TElSftpSupportedExtension FSupportedExtension = new TElSftpSupportedExtension();
	boolean FNewlineAvailable;
	TElSftpNewlineExtension FNewlineExtension = new TElSftpNewlineExtension();
	boolean FVersionsAvailable;
	TElSftpVersionsExtension FVersionsExtension = new TElSftpVersionsExtension();
	String FFilenameCharset = "";
	boolean FVendorIDAvailable;
	TElSftpVendorIDExtension FVendorIDExtension = new TElSftpVendorIDExtension();

	/**
	 * Copies every setting from Src. The extension objects are filled in place through their own
	 * assign, so this object's extension fields must be non-null, as they are from construction.
	 */
	public final void assign(TElSftpExtendedProperties Src)
	{
		TElSftpExtendedProperties intSrc = null;
		// A null Src fails this test, so null is reported as EElSFTPError rather than as a
		// NullPointerException.
		if (!(Src instanceof TElSftpExtendedProperties))
		{
			throw new EElSFTPError("Invalid parameter");
		}

		intSrc = Src;

		FFilenameCharset = intSrc.FFilenameCharset;
		FDesiredAccess = intSrc.FDesiredAccess;
		FAutoAdjustDesiredAccess = intSrc.FAutoAdjustDesiredAccess;

		FRenameFlags = intSrc.FRenameFlags;
		FRequestAttributes = intSrc.FRequestAttributes;
		FAutoAdjustRequestAttributes = intSrc.FAutoAdjustRequestAttributes;

		FSupportedAvailable = intSrc.FSupportedAvailable;
		FSupportedExtension.assign(intSrc.FSupportedExtension);
		FNewlineAvailable = intSrc.FNewlineAvailable;
		FNewlineExtension.assign(intSrc.FNewlineExtension);
		FVersionsAvailable = intSrc.FVersionsAvailable;
		FVersionsExtension.assign(intSrc.FVersionsExtension);
		FVendorIDAvailable = intSrc.FVendorIDAvailable;
		FVendorIDExtension.assign(intSrc.FVendorIDExtension);
	}

	public final void assignTo(TElSftpExtendedProperties Dest)
	{
		// Dest receives the copy through Dest.assign. A null Dest fails this check and throws
		// EElSFTPError.
		if (!(Dest instanceof TElSftpExtendedProperties))
		{
			throw new EElSFTPError("Invalid parameter");
		}

		Dest.assign(this);
	}

	public final int getRenameFlagsUInt32()
	{
		int result = 0;
		result = SBSftpCommon.renameFlagsToUInt32(FRenameFlags);
		return result;
	}

	/**
	 * Returns 0 for any version below 4. Example with auto-adjust off: FRequestAttributes 0x1002
	 * translates to 0x80000080, and the version 4 mask 0x800001FD keeps both bits. Every mask here
	 * has bit 0x2 clear, so that bit, produced by flags 0x8 or 0x10, never survives for versions 4
	 * to 6.
	 */
	public final int requestAttributesByVersion(int version)
	{
		int result = 0;

		if (version >= 4)
		{
			if (!(FAutoAdjustRequestAttributes))
			{
				result = getRequestAttributesUInt32();
				// Versions above 6 match no case, so the translated value is returned without a
				// mask.
				switch (version)
				{
					case 4:
						result = result & 0x800001FD;
						break;
					case 5:
						result = result & 0x800003FD;
						break;
					case 6:
						result = result & 0x8000FFFD;
						break;
				}
			}
			else
			{
				switch (version)
				{
					case 4:
						result = 0x000001FD;
						break;
					case 5:
						result = 0x000003FD;
						break;
					// Reached for version 6 and any later one. Only an FRequestAttributes of
					// exactly 1 gives 0x00000001; any other value, 0 included, gives 0x000083FD.
					default: 
						result = ((FRequestAttributes != 1) ? 0x000083FD : 0x00000001);
						break;
				}
			}
		}

		return result;
	}

	@Override
	public void Destroy()
	{
		// The string goes through a one-element array so releaseString can replace it. Whatever it
		// leaves is written back to the field before the base destructor runs.
		String[] charsetRef = new String[1];
		system.fpc_initialize_array_unicodestring(charsetRef, 0);
		charsetRef[0] = FFilenameCharset;
		SBUtils.releaseString(charsetRef);
		FFilenameCharset = charsetRef[0];
		super.Destroy();
	}

	public boolean getAutoAdjustDesiredAccess()
	{
		return FAutoAdjustDesiredAccess;
	}

	public boolean getAutoAdjustRequestAttributes()
	{
		return FAutoAdjustRequestAttributes;
	}

	public int getDesiredAccess()
	{
		return FDesiredAccess;
	}

	public String getFilenameCharset()
	{
		return FFilenameCharset;
	}

	public boolean getNewlineAvailable()
	{
		return FNewlineAvailable;
	}

	public TElSftpNewlineExtension getNewlineExtension()
	{
		return FNewlineExtension;
	}

	public int getRenameFlags()
	{
		return FRenameFlags;
	}

	public int getRequestAttributes()
	{
		return FRequestAttributes;
	}

	// Translates the requested attribute flags into protocol attribute bits
	public final int getRequestAttributesUInt32()
	{
		// Each flag bit is tested on its own and ORed into the result, so several flags can land
		// on one bit: 0x2 and 0x4 both give 0x80, and 0x8 and 0x10 both give 0x2. Bits above
		// 0x40000 are dropped. Example: 0x21 gives 0x1 | 0x4 = 0x5.
		int result = 0;
		if ((FRequestAttributes & 0x1) != 0)
		{
			result = result | 0x1;
		}
		if ((FRequestAttributes & 0x2) != 0)
		{
			result = result | 0x80;
		}
		if ((FRequestAttributes & 0x4) != 0)
		{
			result = result | 0x80;
		}
		if ((FRequestAttributes & 0x8) != 0)
		{
			result = result | 0x2;
		}
		if ((FRequestAttributes & 0x10) != 0)
		{
			result = result | 0x2;
		}
		if ((FRequestAttributes & 0x20) != 0)
		{
			result = result | 0x4;
		}
		if ((FRequestAttributes & 0x40) != 0)
		{
			result = result | 0x8;
		}
		if ((FRequestAttributes & 0x80) != 0)
		{
			result = result | 0x20;
		}
		if ((FRequestAttributes & 0x100) != 0)
		{
			result = result | 0x10;
		}
		if ((FRequestAttributes & 0x2000) != 0)
		{
			result = result | 0x8000;
		}
		if ((FRequestAttributes & 0x200) != 0)
		{
			result = result | 0x100;
		}
		if ((FRequestAttributes & 0x400) != 0)
		{
			result = result | 0x200;
		}
		if ((FRequestAttributes & 0x800) != 0)
		{
			result = result | 0x40;
		}
		if ((FRequestAttributes & 0x1000) != 0)
		{
			// Flag 0x1000 maps to the sign bit, so the int result turns negative; all three
			// version masks keep this bit.
			result = result | 0x80000000;
		}
		if ((FRequestAttributes & 0x4000) != 0)
		{
			result = result | 0x400;
		}
		if ((FRequestAttributes & 0x8000) != 0)
		{
			result = result | 0x800;
		}
		if ((FRequestAttributes & 0x10000) != 0)
		{
			result = result | 0x1000;
		}
		if ((FRequestAttributes & 0x20000) != 0)
		{
			result = result | 0x2000;
		}
		if ((FRequestAttributes & 0x40000) != 0)
		{
			result = result | 0x4000;
		}

		return result;
	}

	public boolean getSupportedAvailable()
	{
		return FSupportedAvailable;
	}

	public TElSftpSupportedExtension getSupportedExtension()
	{
		return FSupportedExtension;
	}

	public boolean getVendorIDAvailable()
	{
		return FVendorIDAvailable;
	}

	public TElSftpVendorIDExtension getVendorIDExtension()
	{
		return FVendorIDExtension;
	}

	public boolean getVersionsAvailable()
	{
		return FVersionsAvailable;
	}

	public TElSftpVersionsExtension getVersionsExtension()
	{
		return FVersionsExtension;
	}

	public void setAutoAdjustDesiredAccess(boolean value)
	{
		FAutoAdjustDesiredAccess = value;
	}

	public void setAutoAdjustRequestAttributes(boolean value)
	{
		FAutoAdjustRequestAttributes = value;
	}

	public void setDesiredAccess(int value)
	{
		FDesiredAccess = value;
	}

	public void setFilenameCharset(String value)
	{
		FFilenameCharset = value;
	}

	public void setNewlineAvailable(boolean value)
	{
		FNewlineAvailable = value;
	}

	/**
	 * Stores the given object itself rather than a copy, so later changes through either reference
	 * affect both; the other extension setters behave the same way.
	 */
	public void setNewlineExtension(TElSftpNewlineExtension value)
	{
		FNewlineExtension = value;
	}

	public void setRenameFlags(int value)
	{
		FRenameFlags = value;
	}

	public void setRequestAttributes(int value)
	{
		FRequestAttributes = value;
	}

	public void setSupportedAvailable(boolean value)
	{
		FSupportedAvailable = value;
	}

	public void setSupportedExtension(TElSftpSupportedExtension value)
	{
		FSupportedExtension = value;
	}

	public void setVendorIDAvailable(boolean value)
	{
		FVendorIDAvailable = value;
	}

	public void setVendorIDExtension(TElSftpVendorIDExtension value)
	{
		FVendorIDExtension = value;
	}

	public void setVersionsAvailable(boolean value)
	{
		FVersionsAvailable = value;
	}

	public void setVersionsExtension(TElSftpVersionsExtension value)
	{
		FVersionsExtension = value;
	}



};
