/*
 * Adapts a Java handler into a procedure-variable event whose handler receives a sender, a long, a
 * String, two ints and a TSBBoolean. A constructor binds the handler, and invoke then forwards the
 * six arguments in declared order through the inherited invokeObjectFunc.
 */
package obnorix.KMIPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TSBKMIPBuiltInDestroyActionEvent extends FpcBaseProcVarType {
public TSBKMIPBuiltInDestroyActionEvent() {

}

public TSBKMIPBuiltInDestroyActionEvent(Object instance, String method, Class[] paramTypes) {
  super(instance, method, paramTypes);
}

public TSBKMIPBuiltInDestroyActionEvent(TMethod m) {
  super(m);
}

/**
 * Integer.TYPE and Long.TYPE denote the primitive int and long classes, matching the int and long
 * parameters of Callback. The array must list all six types in signature order.
 */
public TSBKMIPBuiltInDestroyActionEvent(TSBKMIPBuiltInDestroyActionEvent.Callback callback) {
  FpcBaseProcVarType callbackProc = new FpcBaseProcVarType(
    callback,
    "tsbkmipBuiltInDestroyActionEventCallback",
    new Class[]{
      TObject.class,
      Long.TYPE,
      String.class,
      Integer.TYPE,
      Integer.TYPE,
      TSBBoolean.class
    }
  );
  // bind this event to the callback's method
  callbackProc.method.fpcDeepCopy(method);
}

public final void invoke(TObject sender, long reserved, String AUID, int AObjectType, int AReason, TSBBoolean ACanDestroy) {
  invokeObjectFunc(new Object[] {sender, reserved, AUID, AObjectType, AReason, ACanDestroy});
}

public interface Callback {
  void tsbkmipBuiltInDestroyActionEventCallback(TObject sender, long reserved, String AUID, int AObjectType, int AReason, TSBBoolean ACanDestroy);
}
}
