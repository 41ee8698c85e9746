/*
 * Wraps a callback that takes a sender, a certificate validator, a certificate, a validity value
 * and an int reason as a procedure-variable object, which can be stored and fired later through
 * invoke. It can be built from a delegate object with a method name and parameter types, from an
 * existing TMethod, or from a Callback implementation. invoke forwards its five arguments to the
 * bound method and ignores any result.
 */
package obnorix.PKIPDF;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBCertificateValidity;

public final class TSBPDFCertValidatorFinishedEvent extends FpcBaseProcVarType  {
	public interface Callback {
		public void tsbpdfCertValidatorFinishedEventCallback(TObject sender, 
					TElX509CertificateValidator validator, TElX509Certificate certificate,
					TSBCertificateValidity validity, int reason);
	}		
	public TSBPDFCertValidatorFinishedEvent() {}
	public TSBPDFCertValidatorFinishedEvent(Object delegate, String methodName, Class[] args) { super(delegate, methodName, args); }
	public TSBPDFCertValidatorFinishedEvent(final TMethod tmethod) {
		super(tmethod);
	}
	public TSBPDFCertValidatorFinishedEvent(Callback callback) {
		// bind the callback by name, then take over its method reference
		FpcBaseProcVarType binding = new FpcBaseProcVarType(callback, "tsbpdfCertValidatorFinishedEventCallback", new Class[] {
			TObject.class,
			TElX509CertificateValidator.class,
			TElX509Certificate.class,
			TSBCertificateValidity.class,
			int.class});
		
		binding.method.fpcDeepCopy(method);
	}
	
	public final void invoke(TObject sender, 
			TElX509CertificateValidator validator, TElX509Certificate certificate,
			TSBCertificateValidity validity, int reason) {
		// The argument order must match the parameter types registered for the bound method, and
		// reason is boxed to Integer here.
		invokeObjectFunc(new Object[]{sender, validator, certificate, validity, reason});
	}
}
