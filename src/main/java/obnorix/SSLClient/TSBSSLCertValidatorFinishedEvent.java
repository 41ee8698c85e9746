/*
 * Wraps a handler notified once certificate validation ends. It receives the sender, the validator
 * used, the certificate checked and the validation result, and returns nothing.
 */
package obnorix.SSLClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;

/**
 This event fires when internal validator object finishes certificate validation.
*/
public final class TSBSSLCertValidatorFinishedEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		void tsbsslCertValidatorFinishedEventCallback(TObject Sender, TElX509CertificateValidator Validator, TElX509Certificate Certificate, TElX509CertificateValidateResult Result);
	}
	

	
	public TSBSSLCertValidatorFinishedEvent()
	{
	}

	public TSBSSLCertValidatorFinishedEvent(Object aobject, String ainvokeMethodName, Class[] aargClasses)
	{
		super(aobject, ainvokeMethodName, aargClasses);
	}

	public TSBSSLCertValidatorFinishedEvent(TMethod atmethod)
	{
		super(atmethod);
	}

	public TSBSSLCertValidatorFinishedEvent(Callback acallback)
	{
		// The four classes must match the Callback parameters in order. The resulting binding is
		// deep-copied into this event's method record.
		FpcBaseProcVarType callbackProcVar = new FpcBaseProcVarType(acallback, "tsbsslCertValidatorFinishedEventCallback", new Class[]{TObject.class,TElX509CertificateValidator.class,TElX509Certificate.class,TElX509CertificateValidateResult.class});
		callbackProcVar.method.fpcDeepCopy(this.method);
	}

	public final void invoke(TObject Sender, TElX509CertificateValidator Validator, TElX509Certificate Certificate, TElX509CertificateValidateResult Result)
	{
		// Arguments keep the Callback parameter order. The validator, certificate and result
		// objects are passed without copying.
		this.invokeObjectFunc(new Object[] {Sender,Validator,Certificate,Result});
	}
	
}
