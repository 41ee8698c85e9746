/*
 * Event type for an accept notification carrying a sender and a TElSocket; invoke hands both, in
 * that order, to whichever handler was bound through a TMethod, a named method with parameter
 * classes, or a Callback.
 */
package obnorix.SSHClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElSocket;

public final class TSBSSHLPFAcceptEvent extends FpcBaseProcVarType {
   public TSBSSHLPFAcceptEvent() { }
   public TSBSSHLPFAcceptEvent(Object obj, String methodName, Class[] methodParams) { super(obj, methodName, methodParams); }   
   public TSBSSHLPFAcceptEvent(TMethod method) { super(method); }
   public TSBSSHLPFAcceptEvent(Callback callback) {
     // Bind the callback's interface method and copy it into this event's method
     FpcBaseProcVarType variable2 = new FpcBaseProcVarType(callback, "tsbsshlpfAcceptEventCallback", new Class[] {TObject.class, TElSocket.class});
     variable2.method.fpcDeepCopy(method);
   }
   public final void invoke(TObject sender, TElSocket socket) { invokeObjectFunc(new Object[]{sender, socket}); }
  
   /**
    * The parameter order here, the Class array in the Callback constructor and the array built in
    * invoke must stay in step.
    */
   public interface Callback { void tsbsshlpfAcceptEventCallback(TObject sender, TElSocket socket); }

}
