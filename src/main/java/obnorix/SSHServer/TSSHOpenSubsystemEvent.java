/*
 * Wraps a subsystem-open handler with Sender, ForwardingSession and Subsystem. invoke sends these
 * through invokeObjectFunc. Handlers bind via a TMethod, an object with a method name and
 * parameter classes, or a Callback.
 */
package obnorix.SSHServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.SSHCommon.TElSSHTunnelConnection;

public final class TSSHOpenSubsystemEvent extends FpcBaseProcVarType {
    public TSSHOpenSubsystemEvent() {}

  public TSSHOpenSubsystemEvent(java.lang.Object obj, java.lang.String methodCode, java.lang.Class[] methodDescriptor) {
    super(obj, methodCode, methodDescriptor);
  }

  public TSSHOpenSubsystemEvent(TMethod aMethod) {
    super(aMethod);
  }
  
  public TSSHOpenSubsystemEvent(TSSHOpenSubsystemEvent.Callback handler) {
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(handler, "tsshOpenSubsystemEventCallback",
        new Class[] {TObject.class, TElSSHTunnelConnection.class, String.class});
    // copy the bound handler into this instance's method
    procVar.method.fpcDeepCopy(this.method); 
  }

  /**
   * Here ForwardingSession comes before Subsystem, the reverse of TSSHBeforeOpenSubsystemEvent.
   * Code that raises both events must keep the two orders apart.
   */
  public final void invoke(TObject Sender, TElSSHTunnelConnection ForwardingSession, String Subsystem) {
    this.invokeObjectFunc(new Object[] {Sender, ForwardingSession, Subsystem});
  }  

  public interface Callback {
    void tsshOpenSubsystemEventCallback(TObject Sender, TElSSHTunnelConnection ForwardingSession, String Subsystem);
  }
}
