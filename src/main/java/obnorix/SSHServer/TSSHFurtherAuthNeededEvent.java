/*
 * Carries a handler called with Sender, a string of authentication method names and a TSBBoolean.
 * invoke forwards these three as an Object array to invokeObjectFunc. The Callback constructor
 * binds the handler by method name, with String and TSBBoolean in the descriptor.
 */
package obnorix.SSHServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TSSHFurtherAuthNeededEvent extends FpcBaseProcVarType {
    public TSSHFurtherAuthNeededEvent() {}

  public TSSHFurtherAuthNeededEvent(java.lang.Object obj, java.lang.String methodCode, java.lang.Class[] methodDescriptor) {
    super(obj, methodCode, methodDescriptor);
  }

  public TSSHFurtherAuthNeededEvent(TMethod aMethod) {
    super(aMethod);
  }
  
  public TSSHFurtherAuthNeededEvent(TSSHFurtherAuthNeededEvent.Callback handler) {
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(handler, "tsshFurtherAuthNeededEventCallback",
        new Class[] {TObject.class, String.class, TSBBoolean.class});
    // copy the bound handler into this instance's method
    procVar.method.fpcDeepCopy(this.method); 
  }

  /**
   * further_auth is passed as the same object the caller holds, so whatever the handler does to
   * that object is seen by the caller once invoke returns.
   */
  public final void invoke(TObject Sender, String AuthMethods, TSBBoolean further_auth) {
    this.invokeObjectFunc(new Object[] {Sender, AuthMethods, further_auth});
  }  

  public interface Callback {
    void tsshFurtherAuthNeededEventCallback(TObject Sender, String AuthMethods, TSBBoolean further_auth);
  }
}
