/*
 * Wraps an attribute-setting handler as a method binding in FpcBaseProcVarType. The handler
 * receives a sender, an attribute name, a name format, the attribute element and a TSBBoolean. A
 * constructor sets up the binding, and invoke passes the five arguments on in declaration order.
 */
package obnorix.SAMLIDP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.SAMLCommon.TElSAMLAttributeElement;

public final class TSBSAMLIDPSetAttributeEvent extends FpcBaseProcVarType {

  public TSBSAMLIDPSetAttributeEvent() {
  }

  public TSBSAMLIDPSetAttributeEvent(Object instance,String className, Class[] paramTypes) {
    super(instance, className, paramTypes);
  }

  public TSBSAMLIDPSetAttributeEvent(TMethod value) {
    super(value);
  }

  public TSBSAMLIDPSetAttributeEvent(Callback value) {
    // The class list mirrors the Callback parameters in order and ends with TSBBoolean.class for
    // the last argument, so editing one means editing the other.
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(value, "tsbsamlidpSetAttributeEventCallback", new Class[] { TObject.class, String.class, String.class, TElSAMLAttributeElement.class, TSBBoolean.class });
    // take over the method binding built for the callback
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(TObject sender, String attributeName, String attributeNameFormat, TElSAMLAttributeElement attribute, TSBBoolean handled) {
    invokeObjectFunc(new Object[] { sender, attributeName, attributeNameFormat, attribute, handled });
  }

  public static interface Callback {
    public void tsbsamlidpSetAttributeEventCallback(TObject sender, String attributeName, String attributeNameFormat, TElSAMLAttributeElement attribute, TSBBoolean handled);
  }
}
