/*
 * Exposes a handler that takes a sender, a TElKMIPDiscoverVersionsRequest and a TSBBoolean as a
 * procedure-variable event. A constructor binds the handler, and invoke then forwards the three
 * arguments in order through the inherited invokeObjectFunc.
 */
package obnorix.KMIPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPDiscoverVersionsRequest;

public final class TSBKMIPDiscoverVersionsEvent extends FpcBaseProcVarType {
public TSBKMIPDiscoverVersionsEvent() {

}

public TSBKMIPDiscoverVersionsEvent(Object instance, String method, Class[] paramTypes) {
  super(instance, method, paramTypes);
}

public TSBKMIPDiscoverVersionsEvent(TMethod m) {
  super(m);
}

/**
 * The string and the three-entry class array must mirror Callback's method name and parameter
 * order. The temporary procedure variable built from them is used only for the deep copy and is
 * not kept in any field.
 */
public TSBKMIPDiscoverVersionsEvent(TSBKMIPDiscoverVersionsEvent.Callback callback) {
  FpcBaseProcVarType callbackProc = new FpcBaseProcVarType(
    callback,
    "tsbkmipDiscoverVersionsEventCallback",
    new Class[]{
      TObject.class,
      TElKMIPDiscoverVersionsRequest.class,
      TSBBoolean.class
    }
  );
  // bind this event to the callback's method
  callbackProc.method.fpcDeepCopy(method);
}

public final void invoke(TObject sender, TElKMIPDiscoverVersionsRequest AnRequest, TSBBoolean AResultsAreEqual) {
  invokeObjectFunc(new Object[] {sender, AnRequest, AResultsAreEqual});
}

public interface Callback {
  void tsbkmipDiscoverVersionsEventCallback(TObject sender, TElKMIPDiscoverVersionsRequest AnRequest, TSBBoolean AResultsAreEqual);
}
}
