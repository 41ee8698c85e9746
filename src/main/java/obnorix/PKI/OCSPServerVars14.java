/*
 * Record holding one reference to its owning server, null until a caller sets it.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

final class OCSPServerVars14  extends  FpcBaseRecordType
{
	public  TElOCSPServer owner;
	
	public  OCSPServerVars14()
	{
		super();
	}
}
