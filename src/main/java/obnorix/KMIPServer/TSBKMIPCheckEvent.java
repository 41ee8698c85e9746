/*
 * Wraps a handler taking a sender, a TElKMIPCheckRequest and a TSBBoolean as a procedure-variable
 * event. A constructor binds the handler, and invoke forwards the three arguments in order to the
 * inherited invokeObjectFunc.
 */
package obnorix.KMIPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPCheckRequest;

public final class TSBKMIPCheckEvent extends FpcBaseProcVarType {
public TSBKMIPCheckEvent() {

}

public TSBKMIPCheckEvent(Object instance, String method, Class[] paramTypes) {
  super(instance, method, paramTypes);
}

public TSBKMIPCheckEvent(TMethod m) {
  super(m);
}

/**
 * Pairs the Callback object with its method name and three parameter classes, listed in signature
 * order. These must be edited together with the interface.
 */
public TSBKMIPCheckEvent(TSBKMIPCheckEvent.Callback callback) {
  FpcBaseProcVarType callbackProc = new FpcBaseProcVarType(
    callback,
    "tsbkmipCheckEventCallback",
    new Class[]{
      TObject.class,
      TElKMIPCheckRequest.class,
      TSBBoolean.class
    }
  );
  // bind this event to the callback's method
  callbackProc.method.fpcDeepCopy(method);
}

public final void invoke(TObject sender, TElKMIPCheckRequest AnRequest, TSBBoolean AResultsAreEqual) {
  invokeObjectFunc(new Object[] {sender, AnRequest, AResultsAreEqual});
}

public interface Callback {
  void tsbkmipCheckEventCallback(TObject sender, TElKMIPCheckRequest AnRequest, TSBBoolean AResultsAreEqual);
}
}
