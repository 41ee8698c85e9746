/*
 * Adapts a handler receiving a sender, a TElKMIPCreateRequest and a TSBBoolean into a
 * procedure-variable event. A constructor binds the handler, and invoke packs the three arguments
 * in order for invokeObjectFunc.
 */
package obnorix.KMIPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPCreateRequest;

public final class TSBKMIPCreateObjectEvent extends FpcBaseProcVarType {
public TSBKMIPCreateObjectEvent() {

}

public TSBKMIPCreateObjectEvent(Object instance, String method, Class[] paramTypes) {
  super(instance, method, paramTypes);
}

public TSBKMIPCreateObjectEvent(TMethod m) {
  super(m);
}

/**
 * Describes the handler by Callback's method name and its three parameter classes. Because the
 * name is a plain string, renaming the interface method would still compile but would no longer
 * match it.
 */
public TSBKMIPCreateObjectEvent(TSBKMIPCreateObjectEvent.Callback callback) {
  FpcBaseProcVarType callbackProc = new FpcBaseProcVarType(
    callback,
    "tsbkmipCreateObjectEventCallback",
    new Class[]{
      TObject.class,
      TElKMIPCreateRequest.class,
      TSBBoolean.class
    }
  );
  // bind this event to the callback's method
  callbackProc.method.fpcDeepCopy(method);
}

public final void invoke(TObject sender, TElKMIPCreateRequest AnRequest, TSBBoolean AResultsAreEqual) {
  invokeObjectFunc(new Object[] {sender, AnRequest, AResultsAreEqual});
}

public interface Callback {
  void tsbkmipCreateObjectEventCallback(TObject sender, TElKMIPCreateRequest AnRequest, TSBBoolean AResultsAreEqual);
}
}
