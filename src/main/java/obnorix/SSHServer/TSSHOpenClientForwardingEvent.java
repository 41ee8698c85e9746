/*
 * Forwards a client-forwarding open to a bound handler with six arguments: Sender,
 * ForwardingSession, Host, Port, OrigIp and OrigPort. invoke boxes the two ints and hands the
 * array to invokeObjectFunc. The Callback constructor binds by method name, with a descriptor
 * listing the same six types in order.
 */
package obnorix.SSHServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.SSHCommon.TElSSHTunnelConnection;

public final class TSSHOpenClientForwardingEvent extends FpcBaseProcVarType {
    public TSSHOpenClientForwardingEvent() {}

  public TSSHOpenClientForwardingEvent(java.lang.Object obj, java.lang.String methodCode, java.lang.Class[] methodDescriptor) {
    super(obj, methodCode, methodDescriptor);
  }

  public TSSHOpenClientForwardingEvent(TMethod aMethod) {
    super(aMethod);
  }
  
  public TSSHOpenClientForwardingEvent(TSSHOpenClientForwardingEvent.Callback handler) {
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(handler, "tsshOpenClientForwardingEventCallback",
        new Class[] {TObject.class, TElSSHTunnelConnection.class, String.class, int.class, String.class, int.class});
    // copy the bound handler into this instance's method
    procVar.method.fpcDeepCopy(this.method); 
  }

  /**
   * Host and OrigIp share the String type, and Port and OrigPort share int, so a misordered pair
   * would still compile. For example, Port 80 and OrigPort 5000 become Integer 80 and Integer 5000
   * in slots four and six.
   */
  public final void invoke(TObject Sender, TElSSHTunnelConnection ForwardingSession, String Host, int Port, String OrigIp, int OrigPort) {
    this.invokeObjectFunc(new Object[] {Sender, ForwardingSession, Host, Port, OrigIp, OrigPort});
  }  

  public interface Callback {
    void tsshOpenClientForwardingEventCallback(TObject Sender, TElSSHTunnelConnection ForwardingSession, String Host, int Port, String OrigIp, int OrigPort);
  }
}
