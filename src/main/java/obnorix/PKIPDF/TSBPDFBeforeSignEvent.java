/*
 * Wraps a void event that takes a sender and a TElSignedCMSMessage. The Callback constructor binds
 * the interface method through its name and two parameter classes on a temporary wrapper, then
 * copies that method pointer into this instance. invoke later forwards both arguments in order to
 * invokeObjectFunc and discards any result.
 */
package obnorix.PKIPDF;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.PKI.TElSignedCMSMessage;

public final class TSBPDFBeforeSignEvent extends FpcBaseProcVarType {
   public TSBPDFBeforeSignEvent() {
   }

   public TSBPDFBeforeSignEvent(Object target, String methodName, Class[] paramTypes) {
      super(target, methodName, paramTypes);
   }

   public TSBPDFBeforeSignEvent(TMethod method) {
      super(method);
   }

   public TSBPDFBeforeSignEvent(Callback callback) {
      FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbpdfBeforeSignEventCallback", new Class[]{TObject.class, TElSignedCMSMessage.class});
      // take over the method pointer bound to the callback
      procVar.method.fpcDeepCopy(this.method);
   }

   public final void invoke(TObject sender, TElSignedCMSMessage message) {
      this.invokeObjectFunc(new Object[]{sender, message});
   }

   public interface Callback {
      void tsbpdfBeforeSignEventCallback(TObject sender, TElSignedCMSMessage message);
   }
}
