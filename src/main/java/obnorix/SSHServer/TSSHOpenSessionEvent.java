/*
 * Binds a session-open handler that receives Sender and Session. invoke forwards them as a
 * two-element Object array to invokeObjectFunc. A Callback, a TMethod, or an object with a method
 * name and parameter classes supplies the target.
 */
package obnorix.SSHServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.SSHCommon.TElSSHTunnelConnection;

public final class TSSHOpenSessionEvent extends FpcBaseProcVarType {
    public TSSHOpenSessionEvent() {}

  public TSSHOpenSessionEvent(java.lang.Object obj, java.lang.String methodCode, java.lang.Class[] methodDescriptor) {
    super(obj, methodCode, methodDescriptor);
  }

  public TSSHOpenSessionEvent(TMethod aMethod) {
    super(aMethod);
  }
  
  public TSSHOpenSessionEvent(TSSHOpenSessionEvent.Callback handler) {
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(handler, "tsshOpenSessionEventCallback",
        new Class[] {TObject.class, TElSSHTunnelConnection.class});
    // copy the bound handler into this instance's method
    procVar.method.fpcDeepCopy(this.method); 
  }

  /**
   * The array order Sender, Session follows the TObject, TElSSHTunnelConnection order of the
   * Callback descriptor.
   */
  public final void invoke(TObject Sender, TElSSHTunnelConnection Session) {
    this.invokeObjectFunc(new Object[] {Sender, Session});
  }  

  public interface Callback {
    void tsshOpenSessionEventCallback(TObject Sender, TElSSHTunnelConnection Session);
  }
}
