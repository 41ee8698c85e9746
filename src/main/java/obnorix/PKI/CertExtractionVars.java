package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Locals of the certificate extraction of TElJAdESSignatureInfo: the signature info itself.
 */
final class CertExtractionVars extends FpcBaseRecordType
{
	public TElJAdESSignatureInfo owner;

	public CertExtractionVars()
	{
	}
}
