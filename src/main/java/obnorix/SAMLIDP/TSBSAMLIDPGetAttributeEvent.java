/*
 * Wraps an attribute-lookup handler as a method binding in FpcBaseProcVarType. The handler
 * receives a sender, an attribute name, a name format and two TElSAMLAttributeElement objects. One
 * of the constructors sets up the binding, and invoke passes the five arguments on in declaration
 * order.
 */
package obnorix.SAMLIDP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.SAMLCommon.TElSAMLAttributeElement;

public final class TSBSAMLIDPGetAttributeEvent extends FpcBaseProcVarType {

  public TSBSAMLIDPGetAttributeEvent() {
  }

  public TSBSAMLIDPGetAttributeEvent(Object instance,String className, Class[] paramTypes) {
    super(instance, className, paramTypes);
  }

  public TSBSAMLIDPGetAttributeEvent(TMethod value) {
    super(value);
  }

  public TSBSAMLIDPGetAttributeEvent(Callback value) {
    // TElSAMLAttributeElement.class appears twice because the Callback method takes two parameters
    // of that type. The list must follow that signature in order.
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(value, "tsbsamlidpGetAttributeEventCallback", new Class[] { TObject.class, String.class, String.class, TElSAMLAttributeElement.class, TElSAMLAttributeElement.class });
    // take over the method binding built for the callback
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(TObject sender, String attributeName, String attributeNameFormat, TElSAMLAttributeElement attribute, TElSAMLAttributeElement value) {
    invokeObjectFunc(new Object[] { sender, attributeName, attributeNameFormat, attribute, value });
  }

  public static interface Callback {
    public void tsbsamlidpGetAttributeEventCallback(TObject sender, String attributeName, String attributeNameFormat, TElSAMLAttributeElement attribute, TElSAMLAttributeElement value);
  }
}
