/*
 * Forwards an X11 forwarding open to a handler taking Sender, ForwardingSession, Host and Port.
 * invoke boxes Port and passes the array to invokeObjectFunc. The Callback constructor binds by
 * method name with those four types.
 */
package obnorix.SSHServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.SSHCommon.TElSSHTunnelConnection;

public final class TSSHOpenX11ForwardingEvent extends FpcBaseProcVarType {
    public TSSHOpenX11ForwardingEvent() {}

  public TSSHOpenX11ForwardingEvent(java.lang.Object obj, java.lang.String methodCode, java.lang.Class[] methodDescriptor) {
    super(obj, methodCode, methodDescriptor);
  }

  public TSSHOpenX11ForwardingEvent(TMethod aMethod) {
    super(aMethod);
  }
  
  public TSSHOpenX11ForwardingEvent(TSSHOpenX11ForwardingEvent.Callback handler) {
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(handler, "tsshOpenX11ForwardingEventCallback",
        new Class[] {TObject.class, TElSSHTunnelConnection.class, String.class, int.class});
    // copy the bound handler into this instance's method
    procVar.method.fpcDeepCopy(this.method); 
  }

  /**
   * Port goes into the array as an Integer, while the descriptor declares int.class for that
   * position. A Port of 3 is stored as Integer 3.
   */
  public final void invoke(TObject Sender, TElSSHTunnelConnection ForwardingSession, String Host, int Port) {
    this.invokeObjectFunc(new Object[] {Sender, ForwardingSession, Host, Port});
  }  

  public interface Callback {
    void tsshOpenX11ForwardingEventCallback(TObject Sender, TElSSHTunnelConnection ForwardingSession, String Host, int Port);
  }
}
