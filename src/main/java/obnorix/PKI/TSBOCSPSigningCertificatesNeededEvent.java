/*
 * Wraps an event that takes a sender and returns a TElCustomCertStorage. An instance is built
 * empty, from a target and method name with parameter types, from a TMethod, or from a Callback;
 * invoke then passes the sender to invokeObjectFunc and casts what comes back.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElCustomCertStorage;

public final class TSBOCSPSigningCertificatesNeededEvent extends FpcBaseProcVarType {
   public TSBOCSPSigningCertificatesNeededEvent() {
   }

   public TSBOCSPSigningCertificatesNeededEvent(Object target, String methodName, Class[] paramTypes) {
      super(target, methodName, paramTypes);
   }

   public TSBOCSPSigningCertificatesNeededEvent(TMethod method) {
      super(method);
   }

   public TSBOCSPSigningCertificatesNeededEvent(Callback callback) {
      FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbocspSigningCertificatesNeededEventCallback", new Class[]{TObject.class});
      // take over the method pointer bound to the callback
      procVar.method.fpcDeepCopy(this.method);
   }

   public final TElCustomCertStorage invoke(TObject sender) {
      // A null result passes the cast unchanged, while any other value that is not a
      // TElCustomCertStorage throws ClassCastException.
      return (TElCustomCertStorage)this.invokeObjectFunc(new Object[]{sender});
   }

   public interface Callback {
      TElCustomCertStorage tsbocspSigningCertificatesNeededEventCallback(TObject sender);
   }
}
