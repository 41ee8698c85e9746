/*
 * Wraps a handler for failed server forwarding that receives Sender and AClientSocket, both typed
 * TObject. invoke passes them to invokeObjectFunc as a two-element array. The Callback constructor
 * binds the handler with a two-TObject descriptor.
 */
package obnorix.SSHServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSSHServerForwardingFailedEvent extends FpcBaseProcVarType {
    public TSSHServerForwardingFailedEvent() {}

  public TSSHServerForwardingFailedEvent(java.lang.Object obj, java.lang.String methodCode, java.lang.Class[] methodDescriptor) {
    super(obj, methodCode, methodDescriptor);
  }

  public TSSHServerForwardingFailedEvent(TMethod aMethod) {
    super(aMethod);
  }
  
  public TSSHServerForwardingFailedEvent(TSSHServerForwardingFailedEvent.Callback handler) {
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(handler, "tsshServerForwardingFailedEventCallback",
        new Class[] {TObject.class, TObject.class});
    // copy the bound handler into this instance's method
    procVar.method.fpcDeepCopy(this.method); 
  }

  /**
   * Both parameters are TObject, so neither the compiler nor the descriptor would catch a swapped
   * order in this array.
   */
  public final void invoke(TObject Sender, TObject AClientSocket) {
    this.invokeObjectFunc(new Object[] {Sender, AClientSocket});
  }  

  public interface Callback {
    void tsshServerForwardingFailedEventCallback(TObject Sender, TObject AClientSocket);
  }
}
