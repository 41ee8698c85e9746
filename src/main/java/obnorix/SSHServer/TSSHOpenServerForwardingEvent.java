/*
 * Holds a handler for a server-side forwarding open, called with Sender and ForwardingSession.
 * invoke puts both into an Object array for invokeObjectFunc. The Callback constructor binds the
 * handler through its method name and a two-entry descriptor.
 */
package obnorix.SSHServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.SSHCommon.TElSSHTunnelConnection;

public final class TSSHOpenServerForwardingEvent extends FpcBaseProcVarType {
    public TSSHOpenServerForwardingEvent() {}

  public TSSHOpenServerForwardingEvent(java.lang.Object obj, java.lang.String methodCode, java.lang.Class[] methodDescriptor) {
    super(obj, methodCode, methodDescriptor);
  }

  public TSSHOpenServerForwardingEvent(TMethod aMethod) {
    super(aMethod);
  }
  
  public TSSHOpenServerForwardingEvent(TSSHOpenServerForwardingEvent.Callback handler) {
    // The string names Callback's method and the classes list its parameters. A temporary procVar
    // resolves the binding, then fpcDeepCopy moves it into this.method before procVar goes out of
    // scope.
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(handler, "tsshOpenServerForwardingEventCallback",
        new Class[] {TObject.class, TElSSHTunnelConnection.class});
    // copy the bound handler into this instance's method
    procVar.method.fpcDeepCopy(this.method); 
  }

  public final void invoke(TObject Sender, TElSSHTunnelConnection ForwardingSession) {
    this.invokeObjectFunc(new Object[] {Sender, ForwardingSession});
  }  

  public interface Callback {
    void tsshOpenServerForwardingEventCallback(TObject Sender, TElSSHTunnelConnection ForwardingSession);
  }
}
