package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;
import obnorix.Base.TElX509Certificate;

/**
 * Locals of TElOCSPServer's request processing: the server and the responder certificate chosen.
 */
final class ProcessVars extends FpcBaseRecordType
{
	public TElOCSPServer owner;
	public TElX509Certificate ResponderCert;
	public TElX509Certificate hiddenResponderCert;

	public ProcessVars()
	{
	}
}
