/*
 * Plain holder of a continue flag, a reason code and a certificate validity.
 */
package obnorix.Base;

public class TElAfterCertificateValidationEventParams extends org.freepascal.rtl.TObject
{
	public boolean DoContinue;
	public int Reason;
	public TSBCertificateValidity Validity;
}
