/*
 * Adapts a Java handler into a procedure-variable event whose handler receives a sender, a long,
 * an int, a TElKMIPCredentialList and a TSBBoolean. After a constructor binds it, invoke passes
 * the five arguments in declared order to the inherited invokeObjectFunc.
 */
package obnorix.KMIPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPCredentialList;

public final class TSBKMIPBuiltInRequestEvent extends FpcBaseProcVarType {
public TSBKMIPBuiltInRequestEvent() {

}

public TSBKMIPBuiltInRequestEvent(Object instance, String method, Class[] paramTypes) {
  super(instance, method, paramTypes);
}

public TSBKMIPBuiltInRequestEvent(TMethod m) {
  super(m);
}

/**
 * Describes Callback's method by name and by its five parameter classes in signature order, using
 * primitive classes for the long and the int. Any change to that interface method must be mirrored
 * here.
 */
public TSBKMIPBuiltInRequestEvent(TSBKMIPBuiltInRequestEvent.Callback callback) {
  FpcBaseProcVarType callbackProc = new FpcBaseProcVarType(
    callback,
    "tsbkmipBuiltInRequestEventCallback",
    new Class[]{
      TObject.class,
      Long.TYPE,
      Integer.TYPE,
      TElKMIPCredentialList.class,
      TSBBoolean.class
    }
  );
  // bind this event to the callback's method
  callbackProc.method.fpcDeepCopy(method);
}

public final void invoke(TObject sender, long reserved, int AOperation, TElKMIPCredentialList ACredentials, TSBBoolean ACanContinue) {
  invokeObjectFunc(new Object[] {sender, reserved, AOperation, ACredentials, ACanContinue});
}

public interface Callback {
  void tsbkmipBuiltInRequestEventCallback(TObject sender, long reserved, int AOperation, TElKMIPCredentialList ACredentials, TSBBoolean ACanContinue);
}
}
