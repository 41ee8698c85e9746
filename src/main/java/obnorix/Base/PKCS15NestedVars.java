package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Frame of TElX509Certificate's PKCS#15 key loading (prfHmacSha1, deriveKeyKDF2); the nested
 * routines share no locals through it. Pkcs15Vars is the same frame under the name its
 * des3EDEDecrypt uses.
 */
class PKCS15NestedVars extends FpcBaseRecordType
{
	/**
	 * The class is not final, so Pkcs15Vars can extend it. It holds no fields.
	 */
	public PKCS15NestedVars()
	{
		super();
	}
}
