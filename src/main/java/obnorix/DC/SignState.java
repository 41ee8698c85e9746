package obnorix.DC;

import org.freepascal.rtl.FpcBaseRecordType;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.PKI.TElCMSSignature;

/**
 * Locals of TElDCCMSSignOperationHandler.sign: the input parameters of the request and the CMS signature being made.
 */
final class SignState extends FpcBaseRecordType
{
	public TElRelativeDistinguishedName InputPars;
	public TElCMSSignature Sig;
	public TElCMSSignature hiddenSig;

	public SignState()
	{
	}
}
