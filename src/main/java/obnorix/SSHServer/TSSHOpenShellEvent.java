/*
 * Relays a shell-open request to a bound handler. invoke passes Sender and ForwardingSession in an
 * Object array to invokeObjectFunc. The Callback constructor binds by method name with a matching
 * two-class descriptor.
 */
package obnorix.SSHServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.SSHCommon.TElSSHTunnelConnection;

public final class TSSHOpenShellEvent extends FpcBaseProcVarType {
    public TSSHOpenShellEvent() {}

  public TSSHOpenShellEvent(java.lang.Object obj, java.lang.String methodCode, java.lang.Class[] methodDescriptor) {
    super(obj, methodCode, methodDescriptor);
  }

  public TSSHOpenShellEvent(TMethod aMethod) {
    super(aMethod);
  }
  
  public TSSHOpenShellEvent(TSSHOpenShellEvent.Callback handler) {
    // The superclass no-argument constructor runs before this body, because no super call is
    // written. The handler binding then comes from procVar through fpcDeepCopy.
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(handler, "tsshOpenShellEventCallback",
        new Class[] {TObject.class, TElSSHTunnelConnection.class});
    // copy the bound handler into this instance's method
    procVar.method.fpcDeepCopy(this.method); 
  }

  public final void invoke(TObject Sender, TElSSHTunnelConnection ForwardingSession) {
    this.invokeObjectFunc(new Object[] {Sender, ForwardingSession});
  }  

  public interface Callback {
    void tsshOpenShellEventCallback(TObject Sender, TElSSHTunnelConnection ForwardingSession);
  }
}
