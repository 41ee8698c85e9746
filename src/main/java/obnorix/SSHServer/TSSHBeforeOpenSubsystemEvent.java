/*
 * Wraps a handler that is asked before a subsystem is opened, so it can be stored and called like
 * a method pointer. A handler can be bound in three ways: through a TMethod, through an object
 * plus a method name and parameter classes, or through a Callback implementation. invoke packs
 * Sender, Subsystem, ForwardingSession and Accept, in that order, into an Object array for
 * invokeObjectFunc.
 */
package obnorix.SSHServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.SSHCommon.TElSSHTunnelConnection;

public final class TSSHBeforeOpenSubsystemEvent extends FpcBaseProcVarType {
    public TSSHBeforeOpenSubsystemEvent() {}

  public TSSHBeforeOpenSubsystemEvent(java.lang.Object obj, java.lang.String methodCode, java.lang.Class[] methodDescriptor) {
    super(obj, methodCode, methodDescriptor);
  }

  public TSSHBeforeOpenSubsystemEvent(TMethod aMethod) {
    super(aMethod);
  }
  
  public TSSHBeforeOpenSubsystemEvent(TSSHBeforeOpenSubsystemEvent.Callback handler) {
    // The name string and the Class array repeat the name and parameter types of Callback's method
    // in the same order. If the interface changes, both must change with it.
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(handler, "tsshBeforeOpenSubsystemEventCallback",
        new Class[] {TObject.class, String.class, TElSSHTunnelConnection.class, TSBBoolean.class});
    // copy the bound handler into this instance's method
    procVar.method.fpcDeepCopy(this.method); 
  }

  /**
   * Accept is passed as the object reference itself, so anything the handler does to that object
   * is visible to the caller that holds it.
   */
  public final void invoke(TObject Sender, String Subsystem, TElSSHTunnelConnection ForwardingSession, TSBBoolean Accept) {
    this.invokeObjectFunc(new Object[] {Sender, Subsystem, ForwardingSession, Accept});
  }  

  public interface Callback {
    void tsshBeforeOpenSubsystemEventCallback(TObject Sender, String Subsystem, TElSSHTunnelConnection ForwardingSession, TSBBoolean Accept);
  }
}
