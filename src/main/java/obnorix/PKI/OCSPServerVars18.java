package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.Base.TElX509Certificate;

/**
 * The outer certificate keeps the enclosing routine's responder certificate apart from the nested
 * one.
 */
final class OCSPServerVars18  extends  FpcBaseRecordType
{
	public  TElX509Certificate outerResponderCert;
	public  TElOCSPServer owner;
	public  TElX509Certificate ResponderCert;
	
	public  OCSPServerVars18()
	{
		super();
	}
}
