/*
 * Adapts a Java handler into a procedure-variable event whose handler receives a sender, a long
 * and three TSBInteger values. Once a constructor binds a handler, invoke forwards all five
 * arguments, in declared order, through the inherited invokeObjectFunc.
 */
package obnorix.KMIPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

public final class TSBKMIPBuiltInBeforeGenerateKeyEvent extends FpcBaseProcVarType {
public TSBKMIPBuiltInBeforeGenerateKeyEvent() {

}

public TSBKMIPBuiltInBeforeGenerateKeyEvent(Object instance, String method, Class[] paramTypes) {
  super(instance, method, paramTypes);
}

public TSBKMIPBuiltInBeforeGenerateKeyEvent(TMethod m) {
  super(m);
}

/**
 * The string and class array describe Callback's method in signature order. long.class is the same
 * primitive class as the Long.TYPE used by the other events here, so either spelling matches the
 * long parameter.
 */
public TSBKMIPBuiltInBeforeGenerateKeyEvent(TSBKMIPBuiltInBeforeGenerateKeyEvent.Callback callback) {
  FpcBaseProcVarType callbackProc = new FpcBaseProcVarType(
    callback,
    "tsbkmipBuiltInBeforeGenerateKeyEventCallback",
    new Class[]{
      TObject.class,
      long.class,
      TSBInteger.class,
      TSBInteger.class,
      TSBInteger.class
    }
  );
  // bind this event to the callback's method
  callbackProc.method.fpcDeepCopy(method);
}

public final void invoke(TObject sender, long reserved, TSBInteger KeyAlgorithm, TSBInteger KeyUsage, TSBInteger KeyType) {
  invokeObjectFunc(new Object[] {sender, reserved, KeyAlgorithm, KeyUsage, KeyType});
}

public interface Callback {
  void tsbkmipBuiltInBeforeGenerateKeyEventCallback(TObject sender, long reserved, TSBInteger KeyAlgorithm, TSBInteger KeyUsage, TSBInteger KeyType);
}
}
