package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.Base.TElOCSPResponseStorage;

/**
 * Locals of TElXAdESProcessor.extractAllOCSPResponses(TElOCSPResponseStorage): the processor and the storage filled.
 */
final class ExtractOCSPResponsesToStorageVars extends FpcBaseRecordType
{
	public TElXAdESProcessor owner;
	public TElOCSPResponseStorage OCSPResponses;

	public ExtractOCSPResponsesToStorageVars()
	{
	}
}
