/*
 * Wraps a handler invoked while a validator is being prepared for a certificate. It gets the
 * sender, the current validator and the certificate, and returns a validator.
 */
package obnorix.SSLClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;

/**
 This event fires when internal validator object needs to be prepared.
*/
public final class TSBSSLCertValidatorPreparedEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		TElX509CertificateValidator tsbsslCertValidatorPreparedEventCallback(TObject Sender, TElX509CertificateValidator Validator, TElX509Certificate Certificate);
	}
	

	
	public TSBSSLCertValidatorPreparedEvent()
	{
	}

	public TSBSSLCertValidatorPreparedEvent(Object aobject, String ainvokeMethodName, Class[] aargClasses)
	{
		super(aobject, ainvokeMethodName, aargClasses);
	}

	public TSBSSLCertValidatorPreparedEvent(TMethod atmethod)
	{
		super(atmethod);
	}

	public TSBSSLCertValidatorPreparedEvent(Callback acallback)
	{
		// The class list mirrors the three Callback parameters in order, and the binding is then
		// deep-copied into this event's method.
		FpcBaseProcVarType callbackProcVar = new FpcBaseProcVarType(acallback, "tsbsslCertValidatorPreparedEventCallback", new Class[]{TObject.class,TElX509CertificateValidator.class,TElX509Certificate.class});
		callbackProcVar.method.fpcDeepCopy(this.method);
	}

	public final TElX509CertificateValidator invoke(TObject Sender, TElX509CertificateValidator Validator, TElX509Certificate Certificate)
	{
		// A null return passes through the cast unchanged; an object of another type raises
		// ClassCastException.
		return (TElX509CertificateValidator)this.invokeObjectFunc(new Object[] {Sender,Validator,Certificate});
	}
	
}
