/*
 * Adapts a Java handler into a procedure-variable event whose handler receives a sender, a long, a
 * TElX509CertificateEx and a TElCertificateRequest. A handler is bound through a constructor.
 * invoke then boxes its four arguments in declared order and passes them to the inherited
 * invokeObjectFunc.
 */
package obnorix.KMIPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.PKI.TElCertificateRequest;
import obnorix.PKI.TElX509CertificateEx;

public final class TSBKMIPBuiltInBeforeGenerateCertificateEvent extends FpcBaseProcVarType {
public TSBKMIPBuiltInBeforeGenerateCertificateEvent() {

}

public TSBKMIPBuiltInBeforeGenerateCertificateEvent(Object instance, String method, Class[] paramTypes) {
  super(instance, method, paramTypes);
}

public TSBKMIPBuiltInBeforeGenerateCertificateEvent(TMethod m) {
  super(m);
}

/**
 * Names the Callback method and its four parameter types, in signature order, on a temporary
 * procedure variable. Long.TYPE is the primitive long class, matching the long parameter. Renaming
 * the interface method or changing its parameters requires the same change to this string and
 * array.
 */
public TSBKMIPBuiltInBeforeGenerateCertificateEvent(TSBKMIPBuiltInBeforeGenerateCertificateEvent.Callback callback) {
  FpcBaseProcVarType callbackProc = new FpcBaseProcVarType(
    callback,
    "tsbkmipBuiltInBeforeGenerateCertificateEventCallback",
    new Class[]{
      TObject.class,
      Long.TYPE,
      TElX509CertificateEx.class,
      TElCertificateRequest.class
    }
  );
  // bind this event to the callback's method
  callbackProc.method.fpcDeepCopy(method);
}

public final void invoke(TObject sender, long reserved, TElX509CertificateEx ACert, TElCertificateRequest ACertRequest) {
  invokeObjectFunc(new Object[] {sender, reserved, ACert, ACertRequest});
}

public interface Callback {
  void tsbkmipBuiltInBeforeGenerateCertificateEventCallback(TObject sender, long reserved, TElX509CertificateEx ACert, TElCertificateRequest ACertRequest);
}
}
