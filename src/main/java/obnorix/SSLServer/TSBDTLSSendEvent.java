/*
 * Binds a handler that takes a sender and two byte buffers, and calls it through invoke. The
 * arguments are packed into an Object array in the order of the declared parameter types.
 */
package obnorix.SSLServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBDTLSSendEvent extends FpcBaseProcVarType {

  public TSBDTLSSendEvent() {
    super();
  }

  public TSBDTLSSendEvent(Object target, String methodName, Class [] paramTypes) {
    super(target, methodName, paramTypes);
  }

  public TSBDTLSSendEvent(TMethod method) {
    super(method);
  }

  public TSBDTLSSendEvent(Callback cb) throws ClassNotFoundException {
    super();
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(cb, "tsbdtlsSendEventCallback", 
          new Class [] { TObject.class, Class.forName("[B"), Class.forName("[B") });
    // Copies the binding from the temporary into this instance's method record.
    procVar.method.fpcDeepCopy(this.method);
  }
  
  public final void invoke(TObject sender, byte [] firstBuffer, byte [] secondBuffer) {
    invokeObjectFunc(new Object [] { sender, firstBuffer, secondBuffer });
  }

  public static interface Callback {

    public void tsbdtlsSendEventCallback(TObject sender, byte [] firstBuffer, byte [] secondBuffer);

  }
}
