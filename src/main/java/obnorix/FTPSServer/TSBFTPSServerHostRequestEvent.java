/*
 * Wraps a handler taking a sender, a host string and a TSBInteger as an FpcBaseProcVarType.
 * Callers bind it by target and method name, by TMethod or by Callback, and fire it with invoke.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerHostRequestEvent extends FpcBaseProcVarType {
   public TSBFTPSServerHostRequestEvent() {
   }

   public TSBFTPSServerHostRequestEvent(Object target, String methodName, Class[] parameterTypes) {
      super(target, methodName, parameterTypes);
   }

   public TSBFTPSServerHostRequestEvent(TMethod method) {
      super(method);
   }

   public TSBFTPSServerHostRequestEvent(TSBFTPSServerHostRequestEvent.Callback callback) {
      // The Callback's method name is spelled out as a string here, so renaming the interface
      // method without updating this literal would break the binding.
      FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbftpsServerHostRequestEventCallback", new Class[]{TObject.class, String.class, TSBInteger.class});
      procVar.method.fpcDeepCopy(this.method);
   }

   public final void invoke(TObject sender, String host, TSBInteger result) {
      this.invokeObjectFunc(new Object[]{sender, host, result});
   }

   public interface Callback {
      void tsbftpsServerHostRequestEventCallback(TObject sender, String host, TSBInteger result);
   }
}
