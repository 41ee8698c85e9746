/*
 * Wraps a handler taking a sender, two Strings and a TSBBoolean as a procedure-variable object
 * that invoke calls with an array of those values. It can be bound from a Callback, from a method
 * name with types, or from a TMethod.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TSBSimpleFTPSServerAuthAttemptEvent extends FpcBaseProcVarType {
  public interface Callback {
     /**
      * Both strings have the type String, so only their position separates them; swapping them in
      * the Class array would still match by type.
      */
     void tsbSimpleFTPSServerAuthAttemptEventCallback(TObject sender, String username, String password, TSBBoolean accept);
  }

  public TSBSimpleFTPSServerAuthAttemptEvent() {
    super();
  }

  public TSBSimpleFTPSServerAuthAttemptEvent(Object object_, String methodName, Class [] parameterTypes) {
    super(object_, methodName, parameterTypes);
  }

  public TSBSimpleFTPSServerAuthAttemptEvent(TMethod method_) {
    super(method_);
  }

  public TSBSimpleFTPSServerAuthAttemptEvent(Callback callback) {
    // bind the callback through a temporary proc var and copy its method into this one
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbSimpleFTPSServerAuthAttemptEventCallback", new Class[]{TObject.class, String.class, String.class, TSBBoolean.class});
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(TObject sender, String username, String password, TSBBoolean accept) {
    // The username goes first and the password second in the array, exactly as the parameters are
    // declared.
    invokeObjectFunc(new Object[]{sender, username, password, accept});
  }
}
