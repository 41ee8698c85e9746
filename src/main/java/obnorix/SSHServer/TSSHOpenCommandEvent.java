/*
 * Wraps a command-open handler taking Sender, ForwardingSession and Command. invoke packs them in
 * that order for invokeObjectFunc. Binding goes through a TMethod, an object with a method name
 * and parameter classes, or a Callback.
 */
package obnorix.SSHServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.SSHCommon.TElSSHTunnelConnection;

public final class TSSHOpenCommandEvent extends FpcBaseProcVarType {
    public TSSHOpenCommandEvent() {}

  public TSSHOpenCommandEvent(java.lang.Object obj, java.lang.String methodCode, java.lang.Class[] methodDescriptor) {
    super(obj, methodCode, methodDescriptor);
  }

  public TSSHOpenCommandEvent(TMethod aMethod) {
    super(aMethod);
  }
  
  public TSSHOpenCommandEvent(TSSHOpenCommandEvent.Callback handler) {
    // This descriptor has the same shape as the close-command one; only the method name string
    // tells the two bindings apart, so it must match this Callback's method exactly.
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(handler, "tsshOpenCommandEventCallback",
        new Class[] {TObject.class, TElSSHTunnelConnection.class, String.class});
    // copy the bound handler into this instance's method
    procVar.method.fpcDeepCopy(this.method); 
  }

  public final void invoke(TObject Sender, TElSSHTunnelConnection ForwardingSession, String Command) {
    this.invokeObjectFunc(new Object[] {Sender, ForwardingSession, Command});
  }  

  public interface Callback {
    void tsshOpenCommandEventCallback(TObject Sender, TElSSHTunnelConnection ForwardingSession, String Command);
  }
}
