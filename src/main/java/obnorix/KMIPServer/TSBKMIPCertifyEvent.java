/*
 * Exposes a procedure-variable event for a handler taking a sender, a TElKMIPCertifyRequest and a
 * TSBBoolean. It follows the same bind-then-invoke pattern, with invoke forwarding the three
 * arguments in order through invokeObjectFunc.
 */
package obnorix.KMIPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPCertifyRequest;

public final class TSBKMIPCertifyEvent extends FpcBaseProcVarType {
public TSBKMIPCertifyEvent() {

}

public TSBKMIPCertifyEvent(Object instance, String method, Class[] paramTypes) {
  super(instance, method, paramTypes);
}

public TSBKMIPCertifyEvent(TMethod m) {
  super(m);
}

/**
 * Identifies the handler by Callback's method name plus its three parameter classes. Renaming that
 * method or reordering its parameters requires the same edit here.
 */
public TSBKMIPCertifyEvent(TSBKMIPCertifyEvent.Callback callback) {
  FpcBaseProcVarType callbackProc = new FpcBaseProcVarType(
    callback,
    "tsbkmipCertifyEventCallback",
    new Class[]{
      TObject.class,
      TElKMIPCertifyRequest.class,
      TSBBoolean.class
    }
  );
  // bind this event to the callback's method
  callbackProc.method.fpcDeepCopy(method);
}

public final void invoke(TObject sender, TElKMIPCertifyRequest AnRequest, TSBBoolean AResultsAreEqual) {
  invokeObjectFunc(new Object[] {sender, AnRequest, AResultsAreEqual});
}

public interface Callback {
  void tsbkmipCertifyEventCallback(TObject sender, TElKMIPCertifyRequest AnRequest, TSBBoolean AResultsAreEqual);
}
}
