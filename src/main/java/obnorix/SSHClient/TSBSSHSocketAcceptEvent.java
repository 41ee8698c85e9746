/*
 * Event type for a socket-accept notification that passes a sender, the TElSocket and a TSBBoolean
 * accept flag to a handler bound by TMethod, by object and method name, or by Callback.
 */
package obnorix.SSHClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElSocket;
import obnorix.Base.TSBBoolean;

public final class TSBSSHSocketAcceptEvent extends FpcBaseProcVarType {
   public TSBSSHSocketAcceptEvent() { }
   public TSBSSHSocketAcceptEvent(Object obj, String methodName, Class[] methodParams) { super(obj, methodName, methodParams); }   
   public TSBSSHSocketAcceptEvent(TMethod method) { super(method); }
   public TSBSSHSocketAcceptEvent(Callback callback) {
     // Bind the callback's interface method and copy it into this event's method
     FpcBaseProcVarType variable2 = new FpcBaseProcVarType(callback, "tsbsshSocketAcceptEventCallback", new Class[] {TObject.class, TElSocket.class, TSBBoolean.class});
     variable2.method.fpcDeepCopy(method);
   }
   /**
    * invoke creates no new TSBBoolean: the caller's accept object itself is put in the argument
    * array, after sender and socket.
    */
   public final void invoke(TObject sender, TElSocket socket, TSBBoolean accept) { invokeObjectFunc(new Object[]{sender, socket, accept}); }
  
   public interface Callback { void tsbsshSocketAcceptEventCallback(TObject sender, TElSocket socket, TSBBoolean accept); }

}
