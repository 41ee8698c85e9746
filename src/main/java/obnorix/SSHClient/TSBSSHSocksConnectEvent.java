/*
 * Event type for a connect request on a forwarded connection: invoke hands the sender, the
 * TElSSHForwardedConnection, a host string, an int port and a TSBBoolean handled flag to the bound
 * handler.
 */
package obnorix.SSHClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TSBSSHSocksConnectEvent extends FpcBaseProcVarType {
   public TSBSSHSocksConnectEvent() { }
   public TSBSSHSocksConnectEvent(Object obj, String methodName, Class[] methodParams) { super(obj, methodName, methodParams); }   
   public TSBSSHSocksConnectEvent(TMethod method) { super(method); }
   public TSBSSHSocksConnectEvent(Callback callback) {
     // Bind the callback's interface method and copy it into this event's method
     FpcBaseProcVarType variable2 = new FpcBaseProcVarType(callback, "tsbsshSocksConnectEventCallback", new Class[] {TObject.class, TElSSHForwardedConnection.class, String.class, int.class, TSBBoolean.class});
     variable2.method.fpcDeepCopy(method);
   }
   /**
    * Building the Object array autoboxes port to an Integer.
    */
   public final void invoke(TObject sender, TElSSHForwardedConnection connection, String host, int port, TSBBoolean handled) { invokeObjectFunc(new Object[]{sender, connection, host, port, handled}); }
  
   public interface Callback { void tsbsshSocksConnectEventCallback(TObject sender, TElSSHForwardedConnection connection, String host, int port, TSBBoolean handled); }

}
