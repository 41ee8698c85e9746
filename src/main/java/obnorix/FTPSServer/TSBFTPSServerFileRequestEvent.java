/*
 * Wraps a handler that receives a sender, one file name and a TSBInteger as an FpcBaseProcVarType.
 * It can be bound by name, by TMethod or by Callback, and it is fired through invoke.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerFileRequestEvent extends FpcBaseProcVarType {
   public TSBFTPSServerFileRequestEvent() {
   }

   public TSBFTPSServerFileRequestEvent(Object target, String methodName, Class[] parameterTypes) {
      super(target, methodName, parameterTypes);
   }

   public TSBFTPSServerFileRequestEvent(TMethod method) {
      super(method);
   }

   public TSBFTPSServerFileRequestEvent(TSBFTPSServerFileRequestEvent.Callback callback) {
      // The three classes are listed in the order invoke packs its arguments (TObject, String,
      // TSBInteger), which is also the order of Callback's parameters.
      FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbftpsServerFileRequestEventCallback", new Class[]{TObject.class, String.class, TSBInteger.class});
      procVar.method.fpcDeepCopy(this.method);
   }

   public final void invoke(TObject sender, String fileName, TSBInteger result) {
      this.invokeObjectFunc(new Object[]{sender, fileName, result});
   }

   public interface Callback {
      void tsbftpsServerFileRequestEventCallback(TObject sender, String fileName, TSBInteger result);
   }
}
