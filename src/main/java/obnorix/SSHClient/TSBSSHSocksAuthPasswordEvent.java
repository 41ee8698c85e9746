/*
 * Event type for a password event on a forwarded connection: invoke passes the sender, the
 * TElSSHForwardedConnection, the username, the password and a TSBBoolean handled flag, in that
 * order, to a handler bound by TMethod, by object and method name, or by Callback.
 */
package obnorix.SSHClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TSBSSHSocksAuthPasswordEvent extends FpcBaseProcVarType {
   public TSBSSHSocksAuthPasswordEvent() { }
   public TSBSSHSocksAuthPasswordEvent(Object obj, String methodName, Class[] methodParams) { super(obj, methodName, methodParams); }   
   public TSBSSHSocksAuthPasswordEvent(TMethod method) { super(method); }
   public TSBSSHSocksAuthPasswordEvent(Callback callback) {
     // Bind the callback's interface method and copy it into this event's method
     FpcBaseProcVarType variable2 = new FpcBaseProcVarType(callback, "tsbsshSocksAuthPasswordEventCallback", new Class[] {TObject.class, TElSSHForwardedConnection.class, String.class, String.class, TSBBoolean.class});
     variable2.method.fpcDeepCopy(method);
   }
   /**
    * username and password go into the argument array as the String references given, and handled
    * is the caller's own TSBBoolean object, not a new one.
    */
   public final void invoke(TObject sender, TElSSHForwardedConnection connection, String username, String password, TSBBoolean handled) { invokeObjectFunc(new Object[]{sender, connection, username, password, handled}); }
  
   public interface Callback { void tsbsshSocksAuthPasswordEventCallback(TObject sender, TElSSHForwardedConnection connection, String username, String password, TSBBoolean handled); }

}
