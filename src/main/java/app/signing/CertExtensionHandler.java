/*
 * Matches certificate extensions against a configured OID and, depending on the mode flags,
 * removes them, selects them or records them. The caller sets the public fields first: extensions,
 * oid with its encoded form in oidBytes, the mode flags and an optional oidList. It then calls
 * selectOtherExtension for each generic extension index, or applyExtension for each standard
 * extension with its bit in the included mask. With an empty oid nothing matches, and the OID
 * string of each visited extension is added to oidList; for applyExtension, only extensions that
 * are included are added.
 */
package app.signing;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElCertificateExtensions;
import obnorix.Base.TElCustomExtension;
import obnorix.Base.TElStringList;

final class CertExtensionHandler
{
	public CertExtensionHandler ()
	{
	}

	public boolean selectOtherExtension(int index)
	{
		TElCustomExtension extension = extensions.getOtherExtension(index);

		// Cleared on every call, so it reflects only the latest call.
		selectedExtension = null;
		// Matching compares bytes with oidBytes, so oidBytes must encode oid. Removal wins over
		// selection.
		if ((oid != null ? oid.length() : 0) > 0 && SBBufferUtils.compareContent(extension.getOID(), oidBytes))
		{
			if (removeMatch)
			{
				extensions.removeOther(index);
				return true;
			}
			else if (selectMatch)
			{
				selectedExtension = extension;
				return true;
			}
			else if (null != oidList)
				oidList.add(oid);
		}
		else if ((oid != null ? oid.length() : 0) == 0 && null != oidList)
			oidList.add(SBStrUtils.oidToStr(extension.getOID()));

		return false;
	}

	public boolean applyExtension(TElCustomExtension extension, int flag)
	{
		selectedExtension = null;

		boolean res = false;
		if ((oid != null ? oid.length() : 0) > 0 && SBBufferUtils.compareContent(extension.getOID(), oidBytes))
		{
			res = true;
			// A standard extension is never deleted here; only its bit is cleared, and only when
			// that bit is fully set.
			if (removeMatch && ((extensions.getIncluded() & flag) == flag))
				extensions.setIncluded(extensions.getIncluded() & (~flag));
			else if (selectMatch)
			{
				if ((extensions.getIncluded() & flag) == flag)
					selectedExtension = extension;
				else if (addIfMissing)
				{
					extensions.setIncluded(extensions.getIncluded() | flag);
					selectedExtension = extension;
				}
			}
			else
			{
				res = false;
				if (null != oidList)
					oidList.add(oid);
			}
		}
		else if ((oid != null ? oid.length() : 0) == 0 && ((extensions.getIncluded() & flag) == flag) && null != oidList)
			oidList.add(SBStrUtils.oidToStr(extension.getOID()));

		return res;
	}

	public TElCertificateExtensions extensions;
	public boolean selectMatch;
	public boolean removeMatch;
	public boolean addIfMissing;
	public String oid;
	public TElStringList oidList;
	public byte [] oidBytes;
	public TElCustomExtension selectedExtension;
};
