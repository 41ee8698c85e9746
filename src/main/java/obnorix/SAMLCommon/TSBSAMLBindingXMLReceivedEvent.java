/*
 * Wraps a handler that receives a sender, a request flag and a TSBString of XML. Constructors bind
 * the target, and invoke forwards the three values to invokeObjectFunc and ignores any result.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBString;

public final class TSBSAMLBindingXMLReceivedEvent extends FpcBaseProcVarType {
  public TSBSAMLBindingXMLReceivedEvent() {
    super();
  }
  
  public TSBSAMLBindingXMLReceivedEvent(Object obj, String methodName, Class[] paramTypes) {
    super(obj, methodName, paramTypes);    
  }
  
  public TSBSAMLBindingXMLReceivedEvent(TMethod m) {
    super(m);
  }
  
  /**
   * Lookup data for the Callback method is its name plus TObject, primitive boolean and TSBString,
   * in parameter order. A temporary instance is bound with it, and fpcDeepCopy links its method
   * record with this one.
   */
  public TSBSAMLBindingXMLReceivedEvent(Callback callback) {
    FpcBaseProcVarType self = new FpcBaseProcVarType(callback,
            "tsbsamlBindingXMLReceivedEventCallback", 
            new Class[]{TObject.class, boolean.class, TSBString.class});
    self.method.fpcDeepCopy(this.method);
  }
  
  public final void invoke(TObject sender, boolean isRequest, TSBString xml) {
    // isRequest is boxed to a Boolean inside the argument array.
    invokeObjectFunc(new Object[]{sender, isRequest, xml});
  }

  public static interface Callback {
    public abstract void tsbsamlBindingXMLReceivedEventCallback(TObject sender, boolean isRequest, TSBString xml);
  }

}
