/*
 * Wraps a boolean-returning callback that receives a sender, two plain TObject values, a byte
 * array, a TSBObject record and TElCPParameters. A Callback is bound by name with these six
 * parameter classes. invoke hands a copy of the record, together with the other arguments, to
 * invokeObjectFunc and unboxes the Boolean it returns.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElCPParameters;
import obnorix.Base.TSBObject;

public final class TSBSmartCardConditionalListFunc extends FpcBaseProcVarType {
   public TSBSmartCardConditionalListFunc() {
   }

   public TSBSmartCardConditionalListFunc(Object target, String methodName, Class[] paramTypes) {
      super(target, methodName, paramTypes);
   }

   public TSBSmartCardConditionalListFunc(TMethod method) {
      super(method);
   }

   public TSBSmartCardConditionalListFunc(Callback callback) throws ClassNotFoundException {
      FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbSmartCardConditionalListFuncCallback", new Class[]{TObject.class, TObject.class, Class.forName("[B"), TObject.class, TSBObject.class, TElCPParameters.class});
      // take over the method pointer bound to the callback
      procVar.method.fpcDeepCopy(this.method);
   }

   public final boolean invoke(TObject sender, TObject obj, byte[] data, TObject otherObj, TSBObject value, TElCPParameters params) {
      // the record value is passed as a copy
      TSBObject valueCopy = new TSBObject();
      // Because of the copy, field changes the callback makes to its value stay off the caller's
      // record; a null value throws NullPointerException.
      value.fpcDeepCopy(valueCopy);
      return (Boolean)this.invokeObjectFunc(new Object[]{sender, obj, data, otherObj, valueCopy, params});
   }

   public interface Callback {
      boolean tsbSmartCardConditionalListFuncCallback(TObject sender, TObject obj, byte[] data, TObject otherObj, TSBObject value, TElCPParameters params);
   }
}
