/*
 * Turns a handler that takes a sender, a TElKMIPDeleteAttributeRequest and a TSBBoolean into a
 * procedure-variable event. A constructor binds it, and invoke supplies the three arguments, in
 * order, to the inherited invokeObjectFunc.
 */
package obnorix.KMIPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPDeleteAttributeRequest;

public final class TSBKMIPDeleteAttributeEvent extends FpcBaseProcVarType {
public TSBKMIPDeleteAttributeEvent() {

}

public TSBKMIPDeleteAttributeEvent(Object instance, String method, Class[] paramTypes) {
  super(instance, method, paramTypes);
}

public TSBKMIPDeleteAttributeEvent(TMethod m) {
  super(m);
}

/**
 * Identifies the handler by the Callback method's name and three parameter classes. No superclass
 * constructor is called explicitly, so the superclass's no-argument constructor runs first, before
 * the deep copy.
 */
public TSBKMIPDeleteAttributeEvent(TSBKMIPDeleteAttributeEvent.Callback callback) {
  FpcBaseProcVarType callbackProc = new FpcBaseProcVarType(
    callback,
    "tsbkmipDeleteAttributeEventCallback",
    new Class[]{
      TObject.class,
      TElKMIPDeleteAttributeRequest.class,
      TSBBoolean.class
    }
  );
  // bind this event to the callback's method
  callbackProc.method.fpcDeepCopy(method);
}

public final void invoke(TObject sender, TElKMIPDeleteAttributeRequest AnRequest, TSBBoolean AResultsAreEqual) {
  invokeObjectFunc(new Object[] {sender, AnRequest, AResultsAreEqual});
}

public interface Callback {
  void tsbkmipDeleteAttributeEventCallback(TObject sender, TElKMIPDeleteAttributeRequest AnRequest, TSBBoolean AResultsAreEqual);
}
}
