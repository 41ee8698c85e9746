/*
 * Event type for a tunnel-open notification, shaped like the close event in this package: a sender
 * and a TElSSHForwardingTunnel go to a handler bound by TMethod, by object and method name, or by
 * Callback.
 */
package obnorix.SSHClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSSHTunnelOpenEvent extends FpcBaseProcVarType {
   public TSBSSHTunnelOpenEvent() { }
   public TSBSSHTunnelOpenEvent(Object obj, String methodName, Class[] methodParams) { super(obj, methodName, methodParams); }   
   public TSBSSHTunnelOpenEvent(TMethod method) { super(method); }
   public TSBSSHTunnelOpenEvent(Callback callback) {
     // Bind the callback's interface method and copy it into this event's method
     FpcBaseProcVarType variable2 = new FpcBaseProcVarType(callback, "tsbsshTunnelOpenEventCallback", new Class[] {TObject.class, TElSSHForwardingTunnel.class});
     variable2.method.fpcDeepCopy(method);
   }
   public final void invoke(TObject sender, TElSSHForwardingTunnel tunnel) { invokeObjectFunc(new Object[]{sender, tunnel}); }
  
   /**
    * The method name here must stay equal to the string passed in the Callback constructor, which
    * binds by that name.
    */
   public interface Callback { void tsbsshTunnelOpenEventCallback(TObject sender, TElSSHForwardingTunnel tunnel); }

}
