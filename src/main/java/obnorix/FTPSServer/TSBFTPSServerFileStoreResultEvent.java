/*
 * Wraps a handler receiving a sender, a file name and a TSBInteger in an FpcBaseProcVarType. It
 * can be attached by name, by TMethod or by a Callback implementation, and the owner calls it
 * through invoke.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerFileStoreResultEvent extends FpcBaseProcVarType {
   public TSBFTPSServerFileStoreResultEvent() {
   }

   public TSBFTPSServerFileStoreResultEvent(Object target, String methodName, Class[] parameterTypes) {
      super(target, methodName, parameterTypes);
   }

   public TSBFTPSServerFileStoreResultEvent(TMethod method) {
      super(method);
   }

   public TSBFTPSServerFileStoreResultEvent(TSBFTPSServerFileStoreResultEvent.Callback callback) {
      FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbftpsServerFileStoreResultEventCallback", new Class[]{TObject.class, String.class, TSBInteger.class});
      procVar.method.fpcDeepCopy(this.method);
   }

   public final void invoke(TObject sender, String fileName, TSBInteger result) {
      // The arguments are packed in the same order as the classes given to the Callback
      // constructor; reordering either one would break the pairing.
      this.invokeObjectFunc(new Object[]{sender, fileName, result});
   }

   public interface Callback {
      void tsbftpsServerFileStoreResultEventCallback(TObject sender, String fileName, TSBInteger result);
   }
}
