package obnorix.PDF;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Locals of TElPDFPublicKeySecurityHandler.getEstimatedSignatureSize: the handler itself.
 */
final class EstimateVars extends FpcBaseRecordType
{
	public TElPDFPublicKeySecurityHandler handler;

	public EstimateVars()
	{
	}
}
