/*
 * Record bundling a certificate storage, an in-memory CRL storage and a list of OCSP entries; each
 * starts null until assigned.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.Base.ArrayList;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryCRLStorage;

final class CMSVars1171  extends  FpcBaseRecordType
{
	public  TElMemoryCRLStorage Crls;
	public  ArrayList Ocsps;
	public  TElCustomCertStorage Storage;
	
	public  CMSVars1171()
	{
		super();
	}
}
