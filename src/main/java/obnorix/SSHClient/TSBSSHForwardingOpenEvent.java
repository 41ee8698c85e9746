/*
 * Event type for a forwarding-open notification that carries only a sender; a handler comes from a
 * TMethod, an object with method name and parameter classes, or a Callback, and invoke passes the
 * sender on.
 */
package obnorix.SSHClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSSHForwardingOpenEvent extends FpcBaseProcVarType {
   public TSBSSHForwardingOpenEvent() { }
   public TSBSSHForwardingOpenEvent(Object obj, String methodName, Class[] methodParams) { super(obj, methodName, methodParams); }   
   public TSBSSHForwardingOpenEvent(TMethod method) { super(method); }
   public TSBSSHForwardingOpenEvent(Callback callback) {
     // Bind the callback's interface method and copy it into this event's method
     FpcBaseProcVarType variable2 = new FpcBaseProcVarType(callback, "tsbsshForwardingOpenEventCallback", new Class[] {TObject.class});
     variable2.method.fpcDeepCopy(method);
   }
   /**
    * The argument order and count must match the single TObject class bound in the Callback
    * constructor.
    */
   public final void invoke(TObject sender) { invokeObjectFunc(new Object[]{sender}); }
  
   /**
    * Renaming this method requires the same change to the name string in the Callback constructor,
    * which binds it by that text.
    */
   public interface Callback { void tsbsshForwardingOpenEventCallback(TObject sender); }

}
