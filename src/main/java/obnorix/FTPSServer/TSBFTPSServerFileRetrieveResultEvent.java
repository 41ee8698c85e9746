/*
 * Wraps a handler taking a sender, a file name and a TSBInteger in an FpcBaseProcVarType. Callers
 * attach it by target and method name, by TMethod or by Callback, and it runs when invoke is
 * called.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerFileRetrieveResultEvent extends FpcBaseProcVarType {
   public TSBFTPSServerFileRetrieveResultEvent() {
   }

   public TSBFTPSServerFileRetrieveResultEvent(Object target, String methodName, Class[] parameterTypes) {
      super(target, methodName, parameterTypes);
   }

   public TSBFTPSServerFileRetrieveResultEvent(TMethod method) {
      super(method);
   }

   public TSBFTPSServerFileRetrieveResultEvent(TSBFTPSServerFileRetrieveResultEvent.Callback callback) {
      // This array and the name string describe Callback's method, so each entry has to line up
      // with one of its parameters, in the same position.
      FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbftpsServerFileRetrieveResultEventCallback", new Class[]{TObject.class, String.class, TSBInteger.class});
      procVar.method.fpcDeepCopy(this.method);
   }

   public final void invoke(TObject sender, String fileName, TSBInteger result) {
      this.invokeObjectFunc(new Object[]{sender, fileName, result});
   }

   public interface Callback {
      void tsbftpsServerFileRetrieveResultEventCallback(TObject sender, String fileName, TSBInteger result);
   }
}
