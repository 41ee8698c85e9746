/*
 * Wraps a handler taking a sender, a TElKMIPDecryptRequest and a TSBBoolean as a
 * procedure-variable event. Once a constructor binds the handler, invoke forwards the three
 * arguments in order through the inherited invokeObjectFunc.
 */
package obnorix.KMIPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPDecryptRequest;

public final class TSBKMIPDecryptEvent extends FpcBaseProcVarType {
public TSBKMIPDecryptEvent() {

}

public TSBKMIPDecryptEvent(Object instance, String method, Class[] paramTypes) {
  super(instance, method, paramTypes);
}

public TSBKMIPDecryptEvent(TMethod m) {
  super(m);
}

/**
 * The class array lists Callback's parameter types in signature order, and the string names its
 * method. The compiler checks neither, so both must follow any change to the interface.
 */
public TSBKMIPDecryptEvent(TSBKMIPDecryptEvent.Callback callback) {
  FpcBaseProcVarType callbackProc = new FpcBaseProcVarType(
    callback,
    "tsbkmipDecryptEventCallback",
    new Class[]{
      TObject.class,
      TElKMIPDecryptRequest.class,
      TSBBoolean.class
    }
  );
  // bind this event to the callback's method
  callbackProc.method.fpcDeepCopy(method);
}

public final void invoke(TObject sender, TElKMIPDecryptRequest AnRequest, TSBBoolean AResultsAreEqual) {
  invokeObjectFunc(new Object[] {sender, AnRequest, AResultsAreEqual});
}

public interface Callback {
  void tsbkmipDecryptEventCallback(TObject sender, TElKMIPDecryptRequest AnRequest, TSBBoolean AResultsAreEqual);
}
}
