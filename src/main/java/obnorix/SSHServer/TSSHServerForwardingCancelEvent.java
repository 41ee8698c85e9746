/*
 * Holds a handler for a cancelled server forwarding, called with Sender, an Address string and a
 * port int. invoke builds the Object array for invokeObjectFunc. The Callback constructor binds by
 * method name with a String and int descriptor.
 */
package obnorix.SSHServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSSHServerForwardingCancelEvent extends FpcBaseProcVarType {
    public TSSHServerForwardingCancelEvent() {}

  public TSSHServerForwardingCancelEvent(java.lang.Object obj, java.lang.String methodCode, java.lang.Class[] methodDescriptor) {
    super(obj, methodCode, methodDescriptor);
  }

  public TSSHServerForwardingCancelEvent(TMethod aMethod) {
    super(aMethod);
  }
  
  public TSSHServerForwardingCancelEvent(TSSHServerForwardingCancelEvent.Callback handler) {
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(handler, "tsshServerForwardingCancelEventCallback",
        new Class[] {TObject.class, String.class, int.class});
    // copy the bound handler into this instance's method
    procVar.method.fpcDeepCopy(this.method); 
  }

  /**
   * port is autoboxed to Integer; its slot is third, after Address, as in the Class array.
   */
  public final void invoke(TObject Sender, String Address, int port) {
    this.invokeObjectFunc(new Object[] {Sender, Address, port});
  }  

  public interface Callback {
    void tsshServerForwardingCancelEventCallback(TObject Sender, String Address, int port);
  }
}
