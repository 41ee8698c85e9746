/*
 * Record grouping a relative distinguished name with two TElMessageSigner references. All fields
 * are public and start null.
 */
package obnorix.DC;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.Base.TElMessageSigner;
import obnorix.Base.TElRelativeDistinguishedName;

final class PKCS7SignNestedVars extends FpcBaseRecordType
{
	public TElRelativeDistinguishedName InputPars;
	public TElMessageSigner Signer;
	public TElMessageSigner hiddenSigner;

	public PKCS7SignNestedVars()
	{

	}
}
