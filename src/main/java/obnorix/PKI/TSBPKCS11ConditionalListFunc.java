/*
 * Wraps a boolean-returning callback that takes a sender, two TElPKCS11Object values, a byte
 * array, a TSBObject record and TElCPParameters. Instances come from a target and method name, a
 * TMethod, or a Callback. invoke copies the record and passes all six arguments to
 * invokeObjectFunc.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElCPParameters;
import obnorix.Base.TSBObject;

final class TSBPKCS11ConditionalListFunc extends FpcBaseProcVarType {
   public TSBPKCS11ConditionalListFunc() {
   }

   public TSBPKCS11ConditionalListFunc(Object target, String methodName, Class[] paramTypes) {
      super(target, methodName, paramTypes);
   }

   public TSBPKCS11ConditionalListFunc(TMethod method) {
      super(method);
   }

   public TSBPKCS11ConditionalListFunc(Callback callback) throws ClassNotFoundException {
      // Class.forName("[B") resolves to byte[].class and declares the checked
      // ClassNotFoundException, which is why this constructor must declare it too.
      FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbpkcs11ConditionalListFuncCallback", new Class[]{TObject.class, TElPKCS11Object.class, Class.forName("[B"), TElPKCS11Object.class, TSBObject.class, TElCPParameters.class});
      // take over the method pointer bound to the callback
      procVar.method.fpcDeepCopy(this.method);
   }

   public final boolean invoke(TObject sender, TElPKCS11Object obj, byte[] data, TElPKCS11Object otherObj, TSBObject value, TElCPParameters params) {
      // the record value is passed as a copy
      TSBObject valueCopy = new TSBObject();
      // A null value throws NullPointerException here, before the callback runs.
      value.fpcDeepCopy(valueCopy);
      return (Boolean)this.invokeObjectFunc(new Object[]{sender, obj, data, otherObj, valueCopy, params});
   }

   public interface Callback {
      boolean tsbpkcs11ConditionalListFuncCallback(TObject sender, TElPKCS11Object obj, byte[] data, TElPKCS11Object otherObj, TSBObject value, TElCPParameters params);
   }
}
