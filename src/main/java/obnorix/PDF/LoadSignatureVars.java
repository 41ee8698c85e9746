package obnorix.PDF;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Locals of TElPDFPublicKeySecurityHandler.loadCustomSignatureProps: the handler itself.
 */
final class LoadSignatureVars extends FpcBaseRecordType
{
	public TElPDFPublicKeySecurityHandler handler;

	public LoadSignatureVars()
	{
	}
}
