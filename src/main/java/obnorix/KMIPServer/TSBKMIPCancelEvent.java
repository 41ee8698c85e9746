/*
 * Adapts a Java handler into a procedure-variable event whose handler receives a sender, a
 * TElKMIPCancelRequest and a TSBBoolean. A constructor binds the handler, and invoke then packs
 * the three arguments, in that order, for the inherited invokeObjectFunc.
 */
package obnorix.KMIPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPCancelRequest;

public final class TSBKMIPCancelEvent extends FpcBaseProcVarType {
public TSBKMIPCancelEvent() {

}

public TSBKMIPCancelEvent(Object instance, String method, Class[] paramTypes) {
  super(instance, method, paramTypes);
}

public TSBKMIPCancelEvent(TMethod m) {
  super(m);
}

/**
 * Registers the Callback method name with its three parameter classes in signature order. The
 * array has no primitive entries because every parameter is an object type.
 */
public TSBKMIPCancelEvent(TSBKMIPCancelEvent.Callback callback) {
  FpcBaseProcVarType callbackProc = new FpcBaseProcVarType(
    callback,
    "tsbkmipCancelEventCallback",
    new Class[]{
      TObject.class,
      TElKMIPCancelRequest.class,
      TSBBoolean.class
    }
  );
  // bind this event to the callback's method
  callbackProc.method.fpcDeepCopy(method);
}

public final void invoke(TObject sender, TElKMIPCancelRequest AnRequest, TSBBoolean AResultsAreEqual) {
  invokeObjectFunc(new Object[] {sender, AnRequest, AResultsAreEqual});
}

public interface Callback {
  void tsbkmipCancelEventCallback(TObject sender, TElKMIPCancelRequest AnRequest, TSBBoolean AResultsAreEqual);
}
}
