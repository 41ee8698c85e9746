/*
 * Wraps a rename-result handler taking a sender, the old and new names and a TSBInteger in an
 * FpcBaseProcVarType. Callers build it from a target and method name, a TMethod or a Callback,
 * then fire it with invoke.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerFileRenameResultEvent extends FpcBaseProcVarType {
   public TSBFTPSServerFileRenameResultEvent() {
   }

   public TSBFTPSServerFileRenameResultEvent(Object target, String methodName, Class[] parameterTypes) {
      super(target, methodName, parameterTypes);
   }

   public TSBFTPSServerFileRenameResultEvent(TMethod method) {
      super(method);
   }

   public TSBFTPSServerFileRenameResultEvent(TSBFTPSServerFileRenameResultEvent.Callback callback) {
      FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbftpsServerFileRenameResultEventCallback", new Class[]{TObject.class, String.class, String.class, TSBInteger.class});
      procVar.method.fpcDeepCopy(this.method);
   }

   /**
    * invoke returns nothing, so anything the handler reports has to travel back through the
    * objects passed in, such as result.
    */
   public final void invoke(TObject sender, String oldName, String newName, TSBInteger result) {
      this.invokeObjectFunc(new Object[]{sender, oldName, newName, result});
   }

   public interface Callback {
      void tsbftpsServerFileRenameResultEventCallback(TObject sender, String oldName, String newName, TSBInteger result);
   }
}
