/*
 * Adapts a close-command handler to the procedure-variable base class. A Callback, a TMethod, or
 * an object with a method name and parameter classes supplies the target, and invoke passes
 * Sender, ForwardingSession and Command through invokeObjectFunc.
 */
package obnorix.SSHServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.SSHCommon.TElSSHTunnelConnection;

public final class TSSHCloseCommandEvent extends FpcBaseProcVarType {
    public TSSHCloseCommandEvent() {}

  public TSSHCloseCommandEvent(java.lang.Object obj, java.lang.String methodCode, java.lang.Class[] methodDescriptor) {
    super(obj, methodCode, methodDescriptor);
  }

  public TSSHCloseCommandEvent(TMethod aMethod) {
    super(aMethod);
  }
  
  public TSSHCloseCommandEvent(TSSHCloseCommandEvent.Callback handler) {
    // There is no explicit super call here, so the superclass no-argument constructor runs first.
    // After fpcDeepCopy, procVar is dropped, and only what was written into this.method stays with
    // the instance.
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(handler, "tsshCloseCommandEventCallback",
        new Class[] {TObject.class, TElSSHTunnelConnection.class, String.class});
    // copy the bound handler into this instance's method
    procVar.method.fpcDeepCopy(this.method); 
  }

  public final void invoke(TObject Sender, TElSSHTunnelConnection ForwardingSession, String Command) {
    this.invokeObjectFunc(new Object[] {Sender, ForwardingSession, Command});
  }  

  public interface Callback {
    void tsshCloseCommandEventCallback(TObject Sender, TElSSHTunnelConnection ForwardingSession, String Command);
  }
}
