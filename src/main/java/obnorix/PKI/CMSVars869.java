/*
 * Record carrying a signature, two certificates, a validator, an options value and five event
 * handler holders used together during certificate validation; references start null and Options
 * starts at zero.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBCMSCertificateNeededEvent;

final class CMSVars869  extends  FpcBaseRecordType
{
	public  TElX509Certificate hiddenCert;
	public  TElCMSSignature self;
	public  TElX509Certificate Cert;
	public  short Options;
	public  TElX509CertificateValidator Validator;
	public  TSBCMSItemValidatedEvent ItemValidatedHandler;
	public  TSBCMSCRLNeededEvent CRLNeededHandler;
	public  TSBCMSOCSPResponseNeededEvent OCSPResponseNeededHandler;
	public  TSBCMSCertificateNeededEvent CertNeededHandler;
	public  TSBCMSCertificateTrustedEvent CertTrustHandler;
	
	public  CMSVars869()
	{
		super();
		// The constructor creates all five handler holders, so each handler field is non-null
		// right after construction, unlike the other reference fields.
		ItemValidatedHandler = new TSBCMSItemValidatedEvent();
		CRLNeededHandler = new TSBCMSCRLNeededEvent();
		OCSPResponseNeededHandler = new TSBCMSOCSPResponseNeededEvent();
		CertNeededHandler = new TSBCMSCertificateNeededEvent();
		CertTrustHandler = new TSBCMSCertificateTrustedEvent();
	}
}
