package obnorix.PKIPDF;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Locals of TElPDFAdvancedPublicKeySecurityHandler.getEstimatedSignatureSize shared with its size
 * helpers: the handler itself.
 */
final class SignatureSizeContext extends FpcBaseRecordType
{
	/**
	 * This is the only field; helpers reach the handler through this record.
	 */
	public TElPDFAdvancedPublicKeySecurityHandler handler;

	public SignatureSizeContext()
	{
	}
}
