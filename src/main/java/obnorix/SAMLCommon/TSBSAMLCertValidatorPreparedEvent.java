/*
 * Wraps a handler that can supply the certificate validator to use. It gets the sender, the
 * current validator and the subject certificate, and returns a TElX509CertificateValidator. invoke
 * passes the three arguments to invokeObjectFunc and casts what comes back.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;

public final class TSBSAMLCertValidatorPreparedEvent extends FpcBaseProcVarType {
  public TSBSAMLCertValidatorPreparedEvent() {
    super();
  }
  
  public TSBSAMLCertValidatorPreparedEvent(Object obj, String methodName, Class[] paramTypes) {
    super(obj, methodName, paramTypes);    
  }
  
  public TSBSAMLCertValidatorPreparedEvent(TMethod m) {
    super(m);
  }
  
  /**
   * Binds a temporary instance to the Callback method by its name and three parameter types, then
   * calls fpcDeepCopy between that instance's method and this one's.
   */
  public TSBSAMLCertValidatorPreparedEvent(Callback callback) {
    FpcBaseProcVarType self = new FpcBaseProcVarType(callback,
            "tsbsamlCertValidatorPreparedEventCallback", 
            new Class[]{TObject.class, TElX509CertificateValidator.class, 
              TElX509Certificate.class});
    self.method.fpcDeepCopy(this.method);
  }

    
  public final TElX509CertificateValidator invoke(TObject sender, 
            TElX509CertificateValidator certificateValidator, 
            TElX509Certificate subject) {
    // The cast lets a null result through unchanged, but a non-null result of any other type
    // throws ClassCastException here.
    return (TElX509CertificateValidator) invokeObjectFunc(new Object[]{sender, certificateValidator, subject});
  }

  public static interface Callback {
    public abstract TElX509CertificateValidator tsbsamlCertValidatorPreparedEventCallback(TObject sender, 
            TElX509CertificateValidator certificateValidator, 
            TElX509Certificate subject);
  }

}
