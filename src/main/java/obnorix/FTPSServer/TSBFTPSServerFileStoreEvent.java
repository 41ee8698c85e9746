/*
 * Wraps a store handler as an FpcBaseProcVarType. invoke hands it the sender, a file name, a long
 * position, a boolean append flag and a TSBInteger, after it has been bound by name, by TMethod or
 * by Callback.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerFileStoreEvent extends FpcBaseProcVarType {
   public TSBFTPSServerFileStoreEvent() {
   }

   public TSBFTPSServerFileStoreEvent(Object target, String methodName, Class[] parameterTypes) {
      super(target, methodName, parameterTypes);
   }

   public TSBFTPSServerFileStoreEvent(TMethod method) {
      super(method);
   }

   public TSBFTPSServerFileStoreEvent(TSBFTPSServerFileStoreEvent.Callback callback) {
      // Long.TYPE and Boolean.TYPE stand for the primitive long and boolean that Callback
      // declares, not for their wrapper classes.
      FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbftpsServerFileStoreEventCallback", new Class[]{TObject.class, String.class, Long.TYPE, Boolean.TYPE, TSBInteger.class});
      procVar.method.fpcDeepCopy(this.method);
   }

   public final void invoke(TObject sender, String fileName, long position, boolean append, TSBInteger result) {
      // position and append are boxed to Long and Boolean as they go into the Object array.
      this.invokeObjectFunc(new Object[]{sender, fileName, position, append, result});
   }

   public interface Callback {
      void tsbftpsServerFileStoreEventCallback(TObject sender, String fileName, long position, boolean append, TSBInteger result);
   }
}
