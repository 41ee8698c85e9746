/*
 * Record grouping a relative distinguished name with two TElCMSSignature references. All fields
 * are public and start null.
 */
package obnorix.DC;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.PKI.TElCMSSignature;

final class CMSSignNestedVars extends FpcBaseRecordType
{
	public TElRelativeDistinguishedName InputPars;
	public TElCMSSignature Sig;
	public TElCMSSignature hiddenSig;

	public CMSSignNestedVars()
	{

	}
}
