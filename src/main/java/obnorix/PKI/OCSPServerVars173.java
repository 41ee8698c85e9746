/*
 * Record holding an array of reason codes and an array of revocation times, both null until
 * assigned.
 */
package obnorix.PKI;

import java.util.Date;

import org.freepascal.rtl.FpcBaseRecordType;

final class OCSPServerVars173  extends  FpcBaseRecordType
{
	public  int[] Reason;
	public  Date[] RevocationTime;
	
	public  OCSPServerVars173()
	{
		super();
	}
}
