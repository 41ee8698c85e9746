package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.Base.ArrayList;

/**
 * Locals of TElXAdESProcessor.extractAllOCSPResponses(ArrayList): the processor and the list filled.
 */
final class ExtractOCSPResponsesToListVars extends FpcBaseRecordType
{
	public TElXAdESProcessor owner;
	public ArrayList OCSPResponses;

	public ExtractOCSPResponsesToListVars()
	{
	}
}
