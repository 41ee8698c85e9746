/*
 * Binds a handler taking a sender, a String and two TSBBoolean values to a procedure-variable
 * object and runs it through invoke. It can be created from a Callback, a method name with types,
 * or a TMethod.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TSBFTPSServerUsernameReceivedEvent extends FpcBaseProcVarType {
  public interface Callback {
     /**
      * The two TSBBoolean parameters share a type, so only their position separates them; keep
      * this order the same in the Class array and in invoke.
      */
     void tsbftpsServerUsernameReceivedEventCallback(TObject sender, String username, TSBBoolean authNeeded, TSBBoolean passwordNeeded);
  }

  public TSBFTPSServerUsernameReceivedEvent() {
    super();
  }

  public TSBFTPSServerUsernameReceivedEvent(Object object_, String methodName, Class [] parameterTypes) {
    super(object_, methodName, parameterTypes);
  }

  public TSBFTPSServerUsernameReceivedEvent(TMethod method_) {
    super(method_);
  }

  public TSBFTPSServerUsernameReceivedEvent(Callback callback) {
    // bind the callback through a temporary proc var and copy its method into this one
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbftpsServerUsernameReceivedEventCallback", new Class[]{TObject.class, String.class, TSBBoolean.class, TSBBoolean.class});
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(TObject sender, String username, TSBBoolean authNeeded, TSBBoolean passwordNeeded) {
    // The array order is username, then authNeeded, then passwordNeeded, following the parameter
    // list.
    invokeObjectFunc(new Object[]{sender, username, authNeeded, passwordNeeded});
  }
}
