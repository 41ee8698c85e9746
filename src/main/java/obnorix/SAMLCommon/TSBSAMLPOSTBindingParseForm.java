/*
 * Wraps a handler for a POST-binding form. It takes the sender, method and action strings, and
 * three TSBString objects for id, destination and content, and invoke sends the six values to
 * invokeObjectFunc in declared order.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBString;

public final class TSBSAMLPOSTBindingParseForm extends FpcBaseProcVarType {
  public TSBSAMLPOSTBindingParseForm() {
    super();
  }
  
  public TSBSAMLPOSTBindingParseForm(Object obj, String methodName, Class[] paramTypes) {
    super(obj, methodName, paramTypes);    
  }
  
  public TSBSAMLPOSTBindingParseForm(TMethod m) {
    super(m);
  }
  
  /**
   * The name string uses lowercase "post", exactly as the interface method does. TObject, then two
   * String classes, then three TSBString classes mirror the Callback parameters, so swapping any
   * pair would no longer describe that method.
   */
  public TSBSAMLPOSTBindingParseForm(Callback callback) {
    FpcBaseProcVarType self = new FpcBaseProcVarType(callback,
         "tsbsamlpostBindingParseFormCallback", 
         new Class[]{TObject.class, String.class, String.class, 
              TSBString.class, TSBString.class, 
              TSBString.class});
    self.method.fpcDeepCopy(this.method);
  }
  
  public final void invoke(TObject sender, String method, String action, 
              TSBString id, TSBString destination, TSBString content) {
    // id, destination and content go in as the caller's own TSBString objects, not copies.
    invokeObjectFunc(new Object[]{sender, method, action, id, destination, content});
  }

  public static interface Callback {
    public abstract void tsbsamlpostBindingParseFormCallback(TObject sender, String method, String action, 
              TSBString id, TSBString destination, TSBString content);
  }

}
