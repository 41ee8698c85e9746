/*
 * Wraps a retrieve handler as an FpcBaseProcVarType. invoke passes the handler the sender, a file
 * name, a long position and a TSBInteger, after it has been bound by name, by TMethod or through
 * Callback.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerFileRetrieveEvent extends FpcBaseProcVarType {
   public TSBFTPSServerFileRetrieveEvent() {
   }

   public TSBFTPSServerFileRetrieveEvent(Object target, String methodName, Class[] parameterTypes) {
      super(target, methodName, parameterTypes);
   }

   public TSBFTPSServerFileRetrieveEvent(TMethod method) {
      super(method);
   }

   public TSBFTPSServerFileRetrieveEvent(TSBFTPSServerFileRetrieveEvent.Callback callback) {
      // Long.TYPE names primitive long, which is the type Callback declares; the boxed Long class
      // would describe a different signature.
      FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbftpsServerFileRetrieveEventCallback", new Class[]{TObject.class, String.class, Long.TYPE, TSBInteger.class});
      procVar.method.fpcDeepCopy(this.method);
   }

   public final void invoke(TObject sender, String fileName, long position, TSBInteger result) {
      // position is autoboxed into a Long here, because the argument array holds only objects.
      this.invokeObjectFunc(new Object[]{sender, fileName, position, result});
   }

   public interface Callback {
      void tsbftpsServerFileRetrieveEventCallback(TObject sender, String fileName, long position, TSBInteger result);
   }
}
