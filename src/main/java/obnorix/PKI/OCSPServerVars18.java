package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.Base.TElX509Certificate;

/**
 * The hidden certificate keeps the enclosing routine's responder certificate apart from the nested
 * one.
 */
final class OCSPServerVars18  extends  FpcBaseRecordType
{
	public  TElX509Certificate hiddenResponderCert;
	public  TElOCSPServer owner;
	public  TElX509Certificate ResponderCert;
	
	public  OCSPServerVars18()
	{
		super();
	}
}
