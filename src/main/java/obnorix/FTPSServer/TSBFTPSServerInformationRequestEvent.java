/*
 * Wraps a handler that gets only a sender and a TSBString in an FpcBaseProcVarType. It can be
 * bound by name, by TMethod or by Callback, and invoke runs it.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBString;

public final class TSBFTPSServerInformationRequestEvent extends FpcBaseProcVarType {
   public TSBFTPSServerInformationRequestEvent() {
   }

   public TSBFTPSServerInformationRequestEvent(Object target, String methodName, Class[] parameterTypes) {
      super(target, methodName, parameterTypes);
   }

   public TSBFTPSServerInformationRequestEvent(TMethod method) {
      super(method);
   }

   public TSBFTPSServerInformationRequestEvent(TSBFTPSServerInformationRequestEvent.Callback callback) {
      FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbftpsServerInformationRequestEventCallback", new Class[]{TObject.class, TSBString.class});
      procVar.method.fpcDeepCopy(this.method);
   }

   public final void invoke(TObject sender, TSBString information) {
      // There is no result argument and no return value, so the TSBString passed in is the only
      // object besides sender that the handler receives from the caller.
      this.invokeObjectFunc(new Object[]{sender, information});
   }

   public interface Callback {
      void tsbftpsServerInformationRequestEventCallback(TObject sender, TSBString information);
   }
}
