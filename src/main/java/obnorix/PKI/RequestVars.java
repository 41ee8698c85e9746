package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Locals of TElOCSPServer's request parsing: the server itself.
 */
final class RequestVars extends FpcBaseRecordType
{
	public TElOCSPServer owner;

	public RequestVars()
	{
	}
}
