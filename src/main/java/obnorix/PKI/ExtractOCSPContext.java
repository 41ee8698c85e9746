package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Locals of the OCSP response extraction of TElJAdESSignatureInfo: the signature info itself.
 */
final class ExtractOCSPContext extends FpcBaseRecordType
{
	public TElJAdESSignatureInfo owner;

	public ExtractOCSPContext()
	{
	}
}
