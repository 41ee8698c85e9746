/*
 * Record holding one reference to its owning manager, null until a caller sets it.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

final class AuthenticodeVars247  extends  FpcBaseRecordType
{
	public  TElAuthenticodeManager owner;
	
	public  AuthenticodeVars247()
	{
		super();
	}
}
