/*
 * Wraps a handler that takes a sender, two strings and a TSBInteger in an FpcBaseProcVarType. The
 * handler can be attached by target object and method name, by TMethod, or by a Callback
 * implementation, and the owner then fires it through invoke.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerFileRenameEvent extends FpcBaseProcVarType {
   public TSBFTPSServerFileRenameEvent() {
   }

   public TSBFTPSServerFileRenameEvent(Object target, String methodName, Class[] parameterTypes) {
      super(target, methodName, parameterTypes);
   }

   public TSBFTPSServerFileRenameEvent(TMethod method) {
      super(method);
   }

   public TSBFTPSServerFileRenameEvent(TSBFTPSServerFileRenameEvent.Callback callback) {
      // The method name and the class array must match Callback's single method exactly, so a
      // change to that signature has to be made in both places.
      FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbftpsServerFileRenameEventCallback", new Class[]{TObject.class, String.class, String.class, TSBInteger.class});
      procVar.method.fpcDeepCopy(this.method);
   }

   public final void invoke(TObject sender, String oldName, String newName, TSBInteger result) {
      this.invokeObjectFunc(new Object[]{sender, oldName, newName, result});
   }

   public interface Callback {
      void tsbftpsServerFileRenameEventCallback(TObject sender, String oldName, String newName, TSBInteger result);
   }
}
