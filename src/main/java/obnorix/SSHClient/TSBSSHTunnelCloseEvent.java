/*
 * Event type for a tunnel-close notification that passes a sender and a TElSSHForwardingTunnel to
 * a handler bound by TMethod, by object and method name, or by Callback.
 */
package obnorix.SSHClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSSHTunnelCloseEvent extends FpcBaseProcVarType {
   public TSBSSHTunnelCloseEvent() { }
   public TSBSSHTunnelCloseEvent(Object obj, String methodName, Class[] methodParams) { super(obj, methodName, methodParams); }   
   public TSBSSHTunnelCloseEvent(TMethod method) { super(method); }
   public TSBSSHTunnelCloseEvent(Callback callback) {
     // Bind the callback's interface method and copy it into this event's method
     FpcBaseProcVarType variable2 = new FpcBaseProcVarType(callback, "tsbsshTunnelCloseEventCallback", new Class[] {TObject.class, TElSSHForwardingTunnel.class});
     variable2.method.fpcDeepCopy(method);
   }
   /**
    * The two arguments go in the order sender, tunnel, matching the Class array of the Callback
    * constructor.
    */
   public final void invoke(TObject sender, TElSSHForwardingTunnel tunnel) { invokeObjectFunc(new Object[]{sender, tunnel}); }
  
   public interface Callback { void tsbsshTunnelCloseEventCallback(TObject sender, TElSSHForwardingTunnel tunnel); }

}
