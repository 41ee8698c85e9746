/*
 * Binds a handler that receives a sender, a TElX509Certificate, a boolean flag and a
 * TElX509CertificateValidateResult, and fires it through invoke with those four values.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;

public final class TSBFTPSServerCertificateValidateEvent extends FpcBaseProcVarType {
  public TSBFTPSServerCertificateValidateEvent() {}

  public TSBFTPSServerCertificateValidateEvent(Object data, String code, Class[] params) {
    super(data, code, params);
  }

  /**
   * Wraps an existing TMethod.
   */
  public TSBFTPSServerCertificateValidateEvent(TMethod value) {
    super(value);
  }

  public TSBFTPSServerCertificateValidateEvent(
      TSBFTPSServerCertificateValidateEvent.Callback value) {
    // The boolean is declared as the primitive boolean.class, matching Callback, while the other
    // three are object types.
    FpcBaseProcVarType procVar =
        new FpcBaseProcVarType(
            value,
            "tsbftpsServerCertificateValidateEventCallback",
            new Class[] {
              TObject.class,
              TElX509Certificate.class,
              boolean.class,
              TElX509CertificateValidateResult.class
            });
    FpcBaseProcVarType procVarAlias = procVar;
    FpcBaseProcVarType procVarCopy = procVar;
    // fpcDeepCopy is called on the local wrapper's method with the inherited method field as
    // argument, and procVar is not stored.
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(
      TObject sender, TElX509Certificate certificate, boolean flag, TElX509CertificateValidateResult validateResult) {
    // flag is autoboxed to Boolean in the array; for example, true becomes Boolean.TRUE.
    this.invokeObjectFunc(new Object[] {sender, certificate, flag, validateResult});
  }

  public static interface Callback {
    void tsbftpsServerCertificateValidateEventCallback(
        TObject sender, TElX509Certificate certificate, boolean flag, TElX509CertificateValidateResult validateResult);
  }
}
