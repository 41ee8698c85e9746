/*
 * Exposes a handler that takes a sender, a TElKMIPDestroyRequest and a TSBBoolean as a
 * procedure-variable event. A constructor binds it, and invoke then hands the three arguments, in
 * order, to the inherited invokeObjectFunc.
 */
package obnorix.KMIPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPDestroyRequest;

public final class TSBKMIPDestroyObjectEvent extends FpcBaseProcVarType {
public TSBKMIPDestroyObjectEvent() {

}

public TSBKMIPDestroyObjectEvent(Object instance, String method, Class[] paramTypes) {
  super(instance, method, paramTypes);
}

public TSBKMIPDestroyObjectEvent(TMethod m) {
  super(m);
}

/**
 * Describes Callback's method to a temporary procedure variable by name and parameter classes. A
 * mismatch with the interface signature compiles without error, so edit both together.
 */
public TSBKMIPDestroyObjectEvent(TSBKMIPDestroyObjectEvent.Callback callback) {
  FpcBaseProcVarType callbackProc = new FpcBaseProcVarType(
    callback,
    "tsbkmipDestroyObjectEventCallback",
    new Class[]{
      TObject.class,
      TElKMIPDestroyRequest.class,
      TSBBoolean.class
    }
  );
  // bind this event to the callback's method
  callbackProc.method.fpcDeepCopy(method);
}

public final void invoke(TObject sender, TElKMIPDestroyRequest AnRequest, TSBBoolean AResultsAreEqual) {
  invokeObjectFunc(new Object[] {sender, AnRequest, AResultsAreEqual});
}

public interface Callback {
  void tsbkmipDestroyObjectEventCallback(TObject sender, TElKMIPDestroyRequest AnRequest, TSBBoolean AResultsAreEqual);
}
}
