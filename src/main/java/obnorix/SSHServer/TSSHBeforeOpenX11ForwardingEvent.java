/*
 * Holds a handler for the check made before X11 forwarding opens, and forwards calls to it. invoke
 * places Sender, Host, Port and Accept into an Object array for invokeObjectFunc. A handler is
 * bound from a TMethod, from an object with a method name and parameter classes, or from a
 * Callback.
 */
package obnorix.SSHServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TSSHBeforeOpenX11ForwardingEvent extends FpcBaseProcVarType {
    public TSSHBeforeOpenX11ForwardingEvent() {}

  public TSSHBeforeOpenX11ForwardingEvent(java.lang.Object obj, java.lang.String methodCode, java.lang.Class[] methodDescriptor) {
    super(obj, methodCode, methodDescriptor);
  }

  public TSSHBeforeOpenX11ForwardingEvent(TMethod aMethod) {
    super(aMethod);
  }
  
  public TSSHBeforeOpenX11ForwardingEvent(TSSHBeforeOpenX11ForwardingEvent.Callback handler) {
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(handler, "tsshBeforeOpenX11ForwardingEventCallback",
        new Class[] {TObject.class, String.class, int.class, TSBBoolean.class});
    // copy the bound handler into this instance's method
    procVar.method.fpcDeepCopy(this.method); 
  }

  /**
   * Port is autoboxed: a Port of 10 goes into the array as Integer 10, while the descriptor built
   * from a Callback lists int.class for that slot.
   */
  public final void invoke(TObject Sender, String Host, int Port, TSBBoolean Accept) {
    this.invokeObjectFunc(new Object[] {Sender, Host, Port, Accept});
  }  

  public interface Callback {
    void tsshBeforeOpenX11ForwardingEventCallback(TObject Sender, String Host, int Port, TSBBoolean Accept);
  }
}
