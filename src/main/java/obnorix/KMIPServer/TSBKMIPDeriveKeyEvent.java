/*
 * Turns a handler that takes a sender, a TElKMIPDeriveKeyRequest and a TSBBoolean into a
 * procedure-variable event. After a constructor binds it, invoke forwards the three arguments in
 * order through the inherited invokeObjectFunc.
 */
package obnorix.KMIPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPDeriveKeyRequest;

public final class TSBKMIPDeriveKeyEvent extends FpcBaseProcVarType {
public TSBKMIPDeriveKeyEvent() {

}

public TSBKMIPDeriveKeyEvent(Object instance, String method, Class[] paramTypes) {
  super(instance, method, paramTypes);
}

public TSBKMIPDeriveKeyEvent(TMethod m) {
  super(m);
}

/**
 * Names Callback's method and lists its three parameter classes in signature order. The string and
 * the array must change together with the interface method.
 */
public TSBKMIPDeriveKeyEvent(TSBKMIPDeriveKeyEvent.Callback callback) {
  FpcBaseProcVarType callbackProc = new FpcBaseProcVarType(
    callback,
    "tsbkmipDeriveKeyEventCallback",
    new Class[]{
      TObject.class,
      TElKMIPDeriveKeyRequest.class,
      TSBBoolean.class
    }
  );
  // bind this event to the callback's method
  callbackProc.method.fpcDeepCopy(method);
}

public final void invoke(TObject sender, TElKMIPDeriveKeyRequest AnRequest, TSBBoolean AResultsAreEqual) {
  invokeObjectFunc(new Object[] {sender, AnRequest, AResultsAreEqual});
}

public interface Callback {
  void tsbkmipDeriveKeyEventCallback(TObject sender, TElKMIPDeriveKeyRequest AnRequest, TSBBoolean AResultsAreEqual);
}
}
