/*
 * Stores a connect handler that receives Sender, a long Shell value and a TElSocket. invoke boxes
 * these into an Object array for invokeObjectFunc. The Callback constructor binds the handler
 * under its method name, with a descriptor of TObject, long and TElSocket.
 */
package obnorix.SSHServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElSocket;

public final class TSSHConnectEvent extends FpcBaseProcVarType {
    public TSSHConnectEvent() {}

  public TSSHConnectEvent(java.lang.Object obj, java.lang.String methodCode, java.lang.Class[] methodDescriptor) {
    super(obj, methodCode, methodDescriptor);
  }

  public TSSHConnectEvent(TMethod aMethod) {
    super(aMethod);
  }
  
  public TSSHConnectEvent(TSSHConnectEvent.Callback handler) {
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(handler, "tsshConnectEventCallback",
        new Class[] {TObject.class, long.class, TElSocket.class});
    // copy the bound handler into this instance's method
    procVar.method.fpcDeepCopy(this.method); 
  }

  /**
   * Shell is boxed to Long in the array, which lines up with long.class in the Callback
   * descriptor; a Shell of 5 becomes Long 5.
   */
  public final void invoke(TObject Sender, long Shell, TElSocket Socket) {
    this.invokeObjectFunc(new Object[] {Sender, Shell, Socket});
  }  

  public interface Callback {
    void tsshConnectEventCallback(TObject Sender, long Shell, TElSocket Socket);
  }
}
