/*
 * Wraps a void event that takes a sender and a TElSignedCMSMessage. A Callback is adapted by
 * binding its method through the name string and the two parameter classes, then copying the bound
 * method pointer into this instance. invoke passes both arguments unchanged to invokeObjectFunc
 * and ignores any result.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBTSPServerBeforeSignEvent extends FpcBaseProcVarType {
   public TSBTSPServerBeforeSignEvent() {
   }

   public TSBTSPServerBeforeSignEvent(Object target, String methodName, Class[] paramTypes) {
      super(target, methodName, paramTypes);
   }

   public TSBTSPServerBeforeSignEvent(TMethod method) {
      super(method);
   }

   public TSBTSPServerBeforeSignEvent(Callback callback) {
      FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbtspServerBeforeSignEventCallback", new Class[]{TObject.class, TElSignedCMSMessage.class});
      // take over the method pointer bound to the callback
      procVar.method.fpcDeepCopy(this.method);
   }

   public final void invoke(TObject sender, TElSignedCMSMessage message) {
      this.invokeObjectFunc(new Object[]{sender, message});
   }

   public interface Callback {
      void tsbtspServerBeforeSignEventCallback(TObject sender, TElSignedCMSMessage message);
   }
}
