package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Locals of TElOCSPServer.addToReply used by revokedInfo: the revocation reason and time of the reply (its var parameters).
 */
final class RevokedInfoVars extends FpcBaseRecordType
{
	public int[] Reason;
	public java.util.Date[] RevocationTime;

	public RevokedInfoVars()
	{
	}
}
