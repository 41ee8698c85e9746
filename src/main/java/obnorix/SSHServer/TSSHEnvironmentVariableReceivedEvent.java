/*
 * Relays a received environment variable to a bound handler. invoke sends Sender,
 * ForwardingSession, Name and Value through invokeObjectFunc as an Object array. A Callback, a
 * TMethod, or an object with a method name and parameter classes provides the target.
 */
package obnorix.SSHServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.SSHCommon.TElSSHTunnelConnection;

public final class TSSHEnvironmentVariableReceivedEvent extends FpcBaseProcVarType {
    public TSSHEnvironmentVariableReceivedEvent() {}

  public TSSHEnvironmentVariableReceivedEvent(java.lang.Object obj, java.lang.String methodCode, java.lang.Class[] methodDescriptor) {
    super(obj, methodCode, methodDescriptor);
  }

  public TSSHEnvironmentVariableReceivedEvent(TMethod aMethod) {
    super(aMethod);
  }
  
  public TSSHEnvironmentVariableReceivedEvent(TSSHEnvironmentVariableReceivedEvent.Callback handler) {
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(handler, "tsshEnvironmentVariableReceivedEventCallback",
        new Class[] {TObject.class, TElSSHTunnelConnection.class, String.class, String.class});
    // copy the bound handler into this instance's method
    procVar.method.fpcDeepCopy(this.method); 
  }

  /**
   * Name and Value are both Strings, so swapping them in this array would compile and run, but the
   * handler would get Value as Name; keep the order in step with the Class array.
   */
  public final void invoke(TObject Sender, TElSSHTunnelConnection ForwardingSession, String Name, String Value) {
    this.invokeObjectFunc(new Object[] {Sender, ForwardingSession, Name, Value});
  }  

  public interface Callback {
    void tsshEnvironmentVariableReceivedEventCallback(TObject Sender, TElSSHTunnelConnection ForwardingSession, String Name, String Value);
  }
}
