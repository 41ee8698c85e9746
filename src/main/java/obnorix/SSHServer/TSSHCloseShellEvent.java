/*
 * Binds a handler for shell closing and relays calls to it. invoke wraps Sender and
 * ForwardingSession in an Object array for invokeObjectFunc. The Callback constructor describes
 * the same two parameters by name and class.
 */
package obnorix.SSHServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.SSHCommon.TElSSHTunnelConnection;

public final class TSSHCloseShellEvent extends FpcBaseProcVarType {
    public TSSHCloseShellEvent() {}

  public TSSHCloseShellEvent(java.lang.Object obj, java.lang.String methodCode, java.lang.Class[] methodDescriptor) {
    super(obj, methodCode, methodDescriptor);
  }

  public TSSHCloseShellEvent(TMethod aMethod) {
    super(aMethod);
  }
  
  public TSSHCloseShellEvent(TSSHCloseShellEvent.Callback handler) {
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(handler, "tsshCloseShellEventCallback",
        new Class[] {TObject.class, TElSSHTunnelConnection.class});
    // copy the bound handler into this instance's method
    procVar.method.fpcDeepCopy(this.method); 
  }

  /**
   * The array holds Sender first and ForwardingSession second, matching the Class array order.
   * Because Object[] accepts either type, swapping them here would still compile.
   */
  public final void invoke(TObject Sender, TElSSHTunnelConnection ForwardingSession) {
    this.invokeObjectFunc(new Object[] {Sender, ForwardingSession});
  }  

  public interface Callback {
    void tsshCloseShellEventCallback(TObject Sender, TElSSHTunnelConnection ForwardingSession);
  }
}
