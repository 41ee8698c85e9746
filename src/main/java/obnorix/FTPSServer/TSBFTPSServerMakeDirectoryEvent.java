/*
 * Wraps a make-directory handler as an FpcBaseProcVarType. invoke passes it the sender, a
 * directory as a TSBString object and a TSBInteger, after it has been bound by name, by TMethod or
 * by Callback.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TSBFTPSServerMakeDirectoryEvent extends FpcBaseProcVarType {
   public TSBFTPSServerMakeDirectoryEvent() {
   }

   public TSBFTPSServerMakeDirectoryEvent(Object target, String methodName, Class[] parameterTypes) {
      super(target, methodName, parameterTypes);
   }

   public TSBFTPSServerMakeDirectoryEvent(TMethod method) {
      super(method);
   }

   public TSBFTPSServerMakeDirectoryEvent(TSBFTPSServerMakeDirectoryEvent.Callback callback) {
      // The second entry is TSBString.class, not String.class, because Callback declares directory
      // as TSBString; the list has to follow that declaration.
      FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbftpsServerMakeDirectoryEventCallback", new Class[]{TObject.class, TSBString.class, TSBInteger.class});
      procVar.method.fpcDeepCopy(this.method);
   }

   public final void invoke(TObject sender, TSBString directory, TSBInteger result) {
      this.invokeObjectFunc(new Object[]{sender, directory, result});
   }

   public interface Callback {
      void tsbftpsServerMakeDirectoryEventCallback(TObject sender, TSBString directory, TSBInteger result);
   }
}
