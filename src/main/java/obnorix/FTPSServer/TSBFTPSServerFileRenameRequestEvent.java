/*
 * Holds a rename-request handler as an FpcBaseProcVarType. The handler can be bound by name, by
 * TMethod or by Callback, and invoke calls it with the sender, an old name, a new name and a
 * TSBInteger, in that order.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerFileRenameRequestEvent extends FpcBaseProcVarType {
   public TSBFTPSServerFileRenameRequestEvent() {
   }

   public TSBFTPSServerFileRenameRequestEvent(Object target, String methodName, Class[] parameterTypes) {
      super(target, methodName, parameterTypes);
   }

   public TSBFTPSServerFileRenameRequestEvent(TMethod method) {
      super(method);
   }

   public TSBFTPSServerFileRenameRequestEvent(TSBFTPSServerFileRenameRequestEvent.Callback callback) {
      // A temporary wrapper resolves the Callback method, and fpcDeepCopy is given this.method, so
      // the binding is kept in this instance's own method record.
      FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbftpsServerFileRenameRequestEventCallback", new Class[]{TObject.class, String.class, String.class, TSBInteger.class});
      procVar.method.fpcDeepCopy(this.method);
   }

   public final void invoke(TObject sender, String oldName, String newName, TSBInteger result) {
      this.invokeObjectFunc(new Object[]{sender, oldName, newName, result});
   }

   public interface Callback {
      void tsbftpsServerFileRenameRequestEventCallback(TObject sender, String oldName, String newName, TSBInteger result);
   }
}
