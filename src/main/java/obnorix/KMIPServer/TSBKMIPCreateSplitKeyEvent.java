/*
 * Adapts a handler receiving a sender, a TElKMIPCreateSplitKeyRequest and a TSBBoolean into a
 * procedure-variable event, bound by a constructor. invoke then passes the three arguments in
 * order to the inherited invokeObjectFunc.
 */
package obnorix.KMIPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPCreateSplitKeyRequest;

public final class TSBKMIPCreateSplitKeyEvent extends FpcBaseProcVarType {
public TSBKMIPCreateSplitKeyEvent() {

}

public TSBKMIPCreateSplitKeyEvent(Object instance, String method, Class[] paramTypes) {
  super(instance, method, paramTypes);
}

public TSBKMIPCreateSplitKeyEvent(TMethod m) {
  super(m);
}

/**
 * Builds a temporary procedure variable naming Callback's method and its three parameter classes
 * in signature order. The temporary is used only for the deep copy and is not kept in any field.
 */
public TSBKMIPCreateSplitKeyEvent(TSBKMIPCreateSplitKeyEvent.Callback callback) {
  FpcBaseProcVarType callbackProc = new FpcBaseProcVarType(
    callback,
    "tsbkmipCreateSplitKeyEventCallback",
    new Class[]{
      TObject.class,
      TElKMIPCreateSplitKeyRequest.class,
      TSBBoolean.class
    }
  );
  // bind this event to the callback's method
  callbackProc.method.fpcDeepCopy(method);
}

public final void invoke(TObject sender, TElKMIPCreateSplitKeyRequest AnRequest, TSBBoolean AResultsAreEqual) {
  invokeObjectFunc(new Object[] {sender, AnRequest, AResultsAreEqual});
}

public interface Callback {
  void tsbkmipCreateSplitKeyEventCallback(TObject sender, TElKMIPCreateSplitKeyRequest AnRequest, TSBBoolean AResultsAreEqual);
}
}
