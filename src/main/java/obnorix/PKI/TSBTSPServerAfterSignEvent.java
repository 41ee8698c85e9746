/*
 * Wraps a void event that receives a sender and a TElSignedCMSMessage. It can be built empty, from
 * a target and method name, from a TMethod, or from a Callback, whose method is bound by name with
 * the two parameter classes. invoke forwards both arguments to invokeObjectFunc.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBTSPServerAfterSignEvent extends FpcBaseProcVarType {
   public TSBTSPServerAfterSignEvent() {
   }

   public TSBTSPServerAfterSignEvent(Object target, String methodName, Class[] paramTypes) {
      super(target, methodName, paramTypes);
   }

   public TSBTSPServerAfterSignEvent(TMethod method) {
      super(method);
   }

   public TSBTSPServerAfterSignEvent(Callback callback) {
      FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbtspServerAfterSignEventCallback", new Class[]{TObject.class, TElSignedCMSMessage.class});
      // take over the method pointer bound to the callback
      procVar.method.fpcDeepCopy(this.method);
   }

   public final void invoke(TObject sender, TElSignedCMSMessage message) {
      this.invokeObjectFunc(new Object[]{sender, message});
   }

   public interface Callback {
      void tsbtspServerAfterSignEventCallback(TObject sender, TElSignedCMSMessage message);
   }
}
