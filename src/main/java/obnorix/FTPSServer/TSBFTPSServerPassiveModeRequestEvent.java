/*
 * Wraps a passive-mode request handler in an FpcBaseProcVarType. It can be bound by name, by
 * TMethod or by Callback, and invoke calls it with the sender, a TSBString host, a TSBInteger port
 * and a TSBBoolean accept.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TSBFTPSServerPassiveModeRequestEvent extends FpcBaseProcVarType {
   public TSBFTPSServerPassiveModeRequestEvent() {
   }

   public TSBFTPSServerPassiveModeRequestEvent(Object target, String methodName, Class[] parameterTypes) {
      super(target, methodName, parameterTypes);
   }

   public TSBFTPSServerPassiveModeRequestEvent(TMethod method) {
      super(method);
   }

   public TSBFTPSServerPassiveModeRequestEvent(TSBFTPSServerPassiveModeRequestEvent.Callback callback) {
      // Every argument after sender is a TSB object type rather than a primitive, so there are no
      // .TYPE entries here and nothing is boxed in invoke.
      FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbftpsServerPassiveModeRequestEventCallback", new Class[]{TObject.class, TSBString.class, TSBInteger.class, TSBBoolean.class});
      procVar.method.fpcDeepCopy(this.method);
   }

   public final void invoke(TObject sender, TSBString host, TSBInteger port, TSBBoolean accept) {
      // With a void signature, the caller sees whatever the handler does only through the host,
      // port and accept objects it passes in.
      this.invokeObjectFunc(new Object[]{sender, host, port, accept});
   }

   public interface Callback {
      void tsbftpsServerPassiveModeRequestEventCallback(TObject sender, TSBString host, TSBInteger port, TSBBoolean accept);
   }
}
