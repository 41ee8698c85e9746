/*
 * Record holding a single certificate storage reference, which starts null until a caller assigns
 * it.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.Base.TElCustomCertStorage;

final class CMSVars1170  extends  FpcBaseRecordType
{
	public  TElCustomCertStorage Storage;
	
	public  CMSVars1170()
	{
		super();
	}
}
