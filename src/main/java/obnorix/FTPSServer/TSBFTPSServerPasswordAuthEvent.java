/*
 * Wraps a password-authentication handler as an FpcBaseProcVarType. invoke passes it the sender, a
 * user name, a password and a TSBBoolean accept, after it has been bound by name, by TMethod or by
 * a Callback implementation.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TSBFTPSServerPasswordAuthEvent extends FpcBaseProcVarType {
   public TSBFTPSServerPasswordAuthEvent() {
   }

   public TSBFTPSServerPasswordAuthEvent(Object target, String methodName, Class[] parameterTypes) {
      super(target, methodName, parameterTypes);
   }

   public TSBFTPSServerPasswordAuthEvent(TMethod method) {
      super(method);
   }

   public TSBFTPSServerPasswordAuthEvent(TSBFTPSServerPasswordAuthEvent.Callback callback) {
      // The four classes follow Callback's parameter order, so user name and password are both
      // plain Strings and accept is the single TSBBoolean.
      FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbftpsServerPasswordAuthEventCallback", new Class[]{TObject.class, String.class, String.class, TSBBoolean.class});
      procVar.method.fpcDeepCopy(this.method);
   }

   public final void invoke(TObject sender, String userName, String password, TSBBoolean accept) {
      this.invokeObjectFunc(new Object[]{sender, userName, password, accept});
   }

   public interface Callback {
      void tsbftpsServerPasswordAuthEventCallback(TObject sender, String userName, String password, TSBBoolean accept);
   }
}
