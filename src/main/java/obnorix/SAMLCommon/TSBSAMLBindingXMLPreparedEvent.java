/*
 * Bound-method holder for a four-argument handler: the sender, a request flag, a binding URI and a
 * TSBString holding XML. invoke boxes the flag and passes all four values, in declared order, to
 * invokeObjectFunc.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBString;

public final class TSBSAMLBindingXMLPreparedEvent extends FpcBaseProcVarType  {
  public TSBSAMLBindingXMLPreparedEvent() {
    super();
  }
  
  public TSBSAMLBindingXMLPreparedEvent(Object obj, String methodName, Class[] paramTypes) {
    super(obj, methodName, paramTypes);    
  }
  
  public TSBSAMLBindingXMLPreparedEvent(TMethod m) {
    super(m);
  }
  
  /**
   * boolean.class, not Boolean.class, describes the flag here, which matches the primitive
   * parameter of the Callback method.
   */
  public TSBSAMLBindingXMLPreparedEvent(Callback callback) {
    FpcBaseProcVarType self = new FpcBaseProcVarType(callback,
            "tsbsamlBindingXMLPreparedEventCallback", 
            new Class[]{TObject.class, boolean.class, String.class, TSBString.class});
    self.method.fpcDeepCopy(this.method);
  }
  
  public final void invoke(TObject sender, boolean isRequest, String bindingUri, TSBString xml) {
    // isRequest is autoboxed to a Boolean when the array is built, and the array order follows the
    // Class array in the constructor.
    invokeObjectFunc(new Object[]{sender, isRequest, bindingUri, xml});
  }

  public static interface Callback {
    public abstract void tsbsamlBindingXMLPreparedEventCallback(TObject sender, boolean isRequest, String bindingUri, TSBString xml);
  }

}
