/*
 * Wraps a handler that takes a sender, a TElSAMLIDPSession and a TSBString, and stores it as a
 * method binding in FpcBaseProcVarType so that invoke can fire it later. The binding can come from
 * an instance with a method name and parameter types, from a TMethod, or from a Callback
 * implementation.
 */
package obnorix.SAMLIDP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBString;

public final class TSBSAMLChooseNameIDPolicyFormatEvent extends FpcBaseProcVarType {

  public TSBSAMLChooseNameIDPolicyFormatEvent() {
  }

  public TSBSAMLChooseNameIDPolicyFormatEvent(Object instance,String className, Class[] paramTypes) {
    super(instance, className, paramTypes);
  }

  public TSBSAMLChooseNameIDPolicyFormatEvent(TMethod value) {
    super(value);
  }

  public TSBSAMLChooseNameIDPolicyFormatEvent(Callback value) {
    // The name string and class list identify the Callback method below and its parameter types,
    // so change them together with that interface.
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(value, "tsbsamlChooseNameIDPolicyFormatEventCallback", new Class[] { TObject.class, TElSAMLIDPSession.class, TSBString.class });
    // take over the method binding built for the callback
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(TObject sender, TElSAMLIDPSession request, TSBString format) {
    invokeObjectFunc(new Object[] { sender, request, format });
  }

  public static interface Callback {
    public void tsbsamlChooseNameIDPolicyFormatEventCallback(TObject sender, TElSAMLIDPSession request, TSBString format);
  }
}
