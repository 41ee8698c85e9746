/*
 * Wraps a callback that receives a sender, a certificate validator and a certificate and returns a
 * validator, which invoke hands back to its caller. As in the other event wrappers, it can be
 * bound from a delegate and method name, from a TMethod, or from a Callback whose method is found
 * by its name.
 */
package obnorix.PKIPDF;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;

public final class TSBPDFCertValidatorPreparedEvent extends FpcBaseProcVarType  {
	public interface Callback {
		public TElX509CertificateValidator tsbpdfCertValidatorPreparedEventCallback(TObject sender, 
					TElX509CertificateValidator validator, TElX509Certificate certificate);
	}		
	public TSBPDFCertValidatorPreparedEvent() {}
	public TSBPDFCertValidatorPreparedEvent(Object delegate, String methodName, Class[] args) { super(delegate, methodName, args); }
	public TSBPDFCertValidatorPreparedEvent(final TMethod tmethod) {
		super(tmethod);
	}
	public TSBPDFCertValidatorPreparedEvent(Callback callback) {
		// bind the callback by name, then take over its method reference
		FpcBaseProcVarType binding = new FpcBaseProcVarType(callback, "tsbpdfCertValidatorPreparedEventCallback", new Class[] {
			TObject.class,
			TElX509CertificateValidator.class,
			TElX509Certificate.class});
		
		binding.method.fpcDeepCopy(method);
	}
	
	public final TElX509CertificateValidator invoke(TObject sender, 
			TElX509CertificateValidator validator, TElX509Certificate certificate) {
		// The cast holds for Callback-built events because the interface method returns this type,
		// and a null result passes through the cast.
		return (TElX509CertificateValidator) invokeObjectFunc(new Object[]{sender, validator, certificate});
	}
}
