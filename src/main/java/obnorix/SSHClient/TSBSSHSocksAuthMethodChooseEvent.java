package obnorix.SSHClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.TSBBoolean;

/**
 * Event holder for choosing a SOCKS authentication method. The two int arrays are bound as the
 * int[] class, looked up by name, which is why the Callback constructor declares
 * ClassNotFoundException.
 */
public final class TSBSSHSocksAuthMethodChooseEvent extends FpcBaseProcVarType {
   public TSBSSHSocksAuthMethodChooseEvent() { }
   public TSBSSHSocksAuthMethodChooseEvent(Object obj, String methodName, Class[] methodParams) { super(obj, methodName, methodParams); }   
   public TSBSSHSocksAuthMethodChooseEvent(TMethod method) { super(method); }
   public TSBSSHSocksAuthMethodChooseEvent(Callback callback) throws ClassNotFoundException { 
     // Bind the callback's interface method and copy it into this event's method
     FpcBaseProcVarType variable2 = new FpcBaseProcVarType(callback, "tsbsshSocksAuthMethodChooseEventCallback", new Class[] {TObject.class, TElSSHForwardedConnection.class, Class.forName("[I"), Class.forName("[I"), TSBBoolean.class});
     variable2.method.fpcDeepCopy(method);
   }
   /**
    * selectedMethod is passed as the same array, so the handler's write to it reaches the caller;
    * only availableMethods is copied.
    */
   public final void invoke(TObject sender, TElSSHForwardedConnection connection, int[] availableMethods, int[] selectedMethod, TSBBoolean handled) { 
     // The available methods array is passed by value: hand the callee a copy
     // so that its changes are not visible to the caller
     int[] availableMethodsCopy = new int[availableMethods == null ? 0 : availableMethods.length];
     system.fpc_copy_shallow_array(availableMethods, availableMethodsCopy, -1, -1);
     invokeObjectFunc(new Object[]{sender, connection, availableMethodsCopy, selectedMethod, handled}); 
   }
  
   public interface Callback { void tsbsshSocksAuthMethodChooseEventCallback(TObject sender, TElSSHForwardedConnection connection, int[] availableMethods, int[] selectedMethod, TSBBoolean handled); }

}
