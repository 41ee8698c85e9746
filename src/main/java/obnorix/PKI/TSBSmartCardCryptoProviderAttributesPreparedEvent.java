/*
 * Wraps a void event that receives a sender, a TElCustomCryptoKey and a
 * TSBSmartCardCryptoObjectOperation. Building from a Callback binds its method by name and these
 * three parameter classes. invoke forwards the same three arguments to invokeObjectFunc and drops
 * any result.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElCustomCryptoKey;

public final class TSBSmartCardCryptoProviderAttributesPreparedEvent extends FpcBaseProcVarType {
   public TSBSmartCardCryptoProviderAttributesPreparedEvent() {
   }

   public TSBSmartCardCryptoProviderAttributesPreparedEvent(Object target, String methodName, Class[] paramTypes) {
      super(target, methodName, paramTypes);
   }

   public TSBSmartCardCryptoProviderAttributesPreparedEvent(TMethod method) {
      super(method);
   }

   public TSBSmartCardCryptoProviderAttributesPreparedEvent(Callback callback) {
      // The temporary wrapper binds the callback, and only its method pointer is kept, copied into
      // this instance's own method field below.
      FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbSmartCardCryptoProviderAttributesPreparedEventCallback", new Class[]{TObject.class, TElCustomCryptoKey.class, TSBSmartCardCryptoObjectOperation.class});
      // take over the method pointer bound to the callback
      procVar.method.fpcDeepCopy(this.method);
   }

   public final void invoke(TObject sender, TElCustomCryptoKey key, TSBSmartCardCryptoObjectOperation operation) {
      this.invokeObjectFunc(new Object[]{sender, key, operation});
   }

   public interface Callback {
      void tsbSmartCardCryptoProviderAttributesPreparedEventCallback(TObject sender, TElCustomCryptoKey key, TSBSmartCardCryptoObjectOperation operation);
   }
}
