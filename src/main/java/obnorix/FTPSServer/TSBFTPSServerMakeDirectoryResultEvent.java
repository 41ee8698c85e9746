/*
 * Wraps a handler taking a sender, a directory name as a plain String and a TSBInteger in an
 * FpcBaseProcVarType. Callers attach it by name, by TMethod or through Callback, and fire it via
 * invoke.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerMakeDirectoryResultEvent extends FpcBaseProcVarType {
   public TSBFTPSServerMakeDirectoryResultEvent() {
   }

   public TSBFTPSServerMakeDirectoryResultEvent(Object target, String methodName, Class[] parameterTypes) {
      super(target, methodName, parameterTypes);
   }

   public TSBFTPSServerMakeDirectoryResultEvent(TMethod method) {
      super(method);
   }

   public TSBFTPSServerMakeDirectoryResultEvent(TSBFTPSServerMakeDirectoryResultEvent.Callback callback) {
      FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbftpsServerMakeDirectoryResultEventCallback", new Class[]{TObject.class, String.class, TSBInteger.class});
      procVar.method.fpcDeepCopy(this.method);
   }

   public final void invoke(TObject sender, String directory, TSBInteger result) {
      // invoke has no return value, so the caller gets any outcome only through the result object
      // it supplied.
      this.invokeObjectFunc(new Object[]{sender, directory, result});
   }

   public interface Callback {
      void tsbftpsServerMakeDirectoryResultEventCallback(TObject sender, String directory, TSBInteger result);
   }
}
