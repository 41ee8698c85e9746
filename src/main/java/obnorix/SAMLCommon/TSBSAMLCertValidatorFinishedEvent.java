/*
 * Wraps a handler told of a finished certificate check. It receives the sender, the validator, the
 * subject certificate, a TSBCertificateValidity and an int reason. Constructors bind the target,
 * and invoke boxes the reason and sends all five values through invokeObjectFunc without returning
 * anything.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBCertificateValidity;

public final class TSBSAMLCertValidatorFinishedEvent extends FpcBaseProcVarType  {
  public TSBSAMLCertValidatorFinishedEvent() {
    super();
  }
  
  public TSBSAMLCertValidatorFinishedEvent(Object obj, String methodName, Class[] paramTypes) {
    super(obj, methodName, paramTypes);    
  }
  
  public TSBSAMLCertValidatorFinishedEvent(TMethod m) {
    super(m);
  }
  
  /**
   * The five-entry Class array uses int.class for the reason, matching the primitive int in
   * Callback. A mismatch in name, count or order would stop it lining up with the interface
   * method.
   */
  public TSBSAMLCertValidatorFinishedEvent(Callback callback) {
    FpcBaseProcVarType self = new FpcBaseProcVarType(callback,
            "tsbsamlCertValidatorFinishedEventCallback", 
            new Class[]{TObject.class, TElX509CertificateValidator.class, 
              TElX509Certificate.class, TSBCertificateValidity.class, int.class});
    self.method.fpcDeepCopy(this.method);
  }
  
  public final void invoke(TObject sender, TElX509CertificateValidator validator, 
              TElX509Certificate subject, TSBCertificateValidity result, 
              int reason) {
    // reason becomes an Integer in the array, and the order of the array matches the constructor's
    // Class list.
    invokeObjectFunc(new Object[]{sender, validator, subject, result, reason});
  }

  public static interface Callback {
    public abstract void tsbsamlCertValidatorFinishedEventCallback(TObject sender, 
              TElX509CertificateValidator validator, 
              TElX509Certificate subject, TSBCertificateValidity result, 
              int reason);
  }

}
