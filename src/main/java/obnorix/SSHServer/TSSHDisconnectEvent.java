/*
 * Wraps a disconnect handler that takes only Sender. invoke passes a one-element array to
 * invokeObjectFunc, and the Callback constructor binds the handler by name with a matching
 * one-entry descriptor.
 */
package obnorix.SSHServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSSHDisconnectEvent extends FpcBaseProcVarType {
    public TSSHDisconnectEvent() {}

  public TSSHDisconnectEvent(java.lang.Object obj, java.lang.String methodCode, java.lang.Class[] methodDescriptor) {
    super(obj, methodCode, methodDescriptor);
  }

  public TSSHDisconnectEvent(TMethod aMethod) {
    super(aMethod);
  }
  
  public TSSHDisconnectEvent(TSSHDisconnectEvent.Callback handler) {
    // The descriptor lists a single TObject, the same count as the array built in invoke.
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(handler, "tsshDisconnectEventCallback",
        new Class[] {TObject.class});
    // copy the bound handler into this instance's method
    procVar.method.fpcDeepCopy(this.method); 
  }

  public final void invoke(TObject Sender) {
    this.invokeObjectFunc(new Object[] {Sender});
  }  

  public interface Callback {
    void tsshDisconnectEventCallback(TObject Sender);
  }
}
