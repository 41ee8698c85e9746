/*
 * Wraps a handler taking a sender, a TElKMIPCreateKeyPairRequest and a TSBBoolean as a
 * procedure-variable event. A constructor binds the handler, and invoke forwards its three
 * arguments unchanged and in order to the inherited invokeObjectFunc.
 */
package obnorix.KMIPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPCreateKeyPairRequest;

public final class TSBKMIPCreateKeyPairEvent extends FpcBaseProcVarType {
public TSBKMIPCreateKeyPairEvent() {

}

public TSBKMIPCreateKeyPairEvent(Object instance, String method, Class[] paramTypes) {
  super(instance, method, paramTypes);
}

public TSBKMIPCreateKeyPairEvent(TMethod m) {
  super(m);
}

/**
 * The name string and class array identify Callback's single method. Keep them in step with its
 * signature, since the Java compiler does not check a method name given as a string.
 */
public TSBKMIPCreateKeyPairEvent(TSBKMIPCreateKeyPairEvent.Callback callback) {
  FpcBaseProcVarType callbackProc = new FpcBaseProcVarType(
    callback,
    "tsbkmipCreateKeyPairEventCallback",
    new Class[]{
      TObject.class,
      TElKMIPCreateKeyPairRequest.class,
      TSBBoolean.class
    }
  );
  // bind this event to the callback's method
  callbackProc.method.fpcDeepCopy(method);
}

public final void invoke(TObject sender, TElKMIPCreateKeyPairRequest AnRequest, TSBBoolean AResultsAreEqual) {
  invokeObjectFunc(new Object[] {sender, AnRequest, AResultsAreEqual});
}

public interface Callback {
  void tsbkmipCreateKeyPairEventCallback(TObject sender, TElKMIPCreateKeyPairRequest AnRequest, TSBBoolean AResultsAreEqual);
}
}
