/*
 * Wraps a void event that takes a sender, a TElCustomCryptoKey, a TSBPKCS11CryptoObjectOperation
 * and two TElPKCS11AttributeList values. A Callback implementation is bound by its method name and
 * the five parameter classes. invoke forwards the five arguments in the same order to
 * invokeObjectFunc and discards any result.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElCustomCryptoKey;

public final class TSBPKCS11CryptoProviderAttributesPreparedEvent extends FpcBaseProcVarType {
   public TSBPKCS11CryptoProviderAttributesPreparedEvent() {
   }

   public TSBPKCS11CryptoProviderAttributesPreparedEvent(Object target, String methodName, Class[] paramTypes) {
      super(target, methodName, paramTypes);
   }

   public TSBPKCS11CryptoProviderAttributesPreparedEvent(TMethod method) {
      super(method);
   }

   public TSBPKCS11CryptoProviderAttributesPreparedEvent(Callback callback) {
      // The class array follows the Callback method's five parameters in declaration order, so
      // changing that signature means changing this array and the name string as well.
      FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbpkcs11CryptoProviderAttributesPreparedEventCallback", new Class[]{TObject.class, TElCustomCryptoKey.class, TSBPKCS11CryptoObjectOperation.class, TElPKCS11AttributeList.class, TElPKCS11AttributeList.class});
      // take over the method pointer bound to the callback
      procVar.method.fpcDeepCopy(this.method);
   }

   public final void invoke(TObject sender, TElCustomCryptoKey key, TSBPKCS11CryptoObjectOperation operation, TElPKCS11AttributeList list, TElPKCS11AttributeList otherList) {
      this.invokeObjectFunc(new Object[]{sender, key, operation, list, otherList});
   }

   public interface Callback {
      void tsbpkcs11CryptoProviderAttributesPreparedEventCallback(TObject sender, TElCustomCryptoKey key, TSBPKCS11CryptoObjectOperation operation, TElPKCS11AttributeList list, TElPKCS11AttributeList otherList);
   }
}
