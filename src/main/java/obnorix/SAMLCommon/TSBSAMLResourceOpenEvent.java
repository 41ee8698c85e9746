/*
 * Wraps a handler that opens a named resource. It gets the sender, the resource name and a
 * TSBObject for the identifier, and invoke forwards all three to invokeObjectFunc.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBObject;

public final class TSBSAMLResourceOpenEvent extends FpcBaseProcVarType {
  public TSBSAMLResourceOpenEvent() {
    super();
  }
  
  public TSBSAMLResourceOpenEvent(Object obj, String methodName, Class[] paramTypes) {
    super(obj, methodName, paramTypes);    
  }
  
  public TSBSAMLResourceOpenEvent(TMethod m) {
    super(m);
  }
  
  /**
   * The name string and the TObject, String and TSBObject classes mirror the Callback method, and
   * fpcDeepCopy links the temporary instance's method with this one.
   */
  public TSBSAMLResourceOpenEvent(Callback callback) {
    FpcBaseProcVarType self = new FpcBaseProcVarType(callback,
          "tsbsamlResourceOpenEventCallback", 
          new Class[]{TObject.class, String.class, TSBObject.class});
    self.method.fpcDeepCopy(this.method);    
  }

  public final void invoke(TObject sender, String resourceName, TSBObject resourceID) {
    // resourceID is the caller's own TSBObject, so the handler receives that same object and not a
    // new one.
    invokeObjectFunc(new Object[]{sender, resourceName, resourceID});
  }

  public static interface Callback {
    public abstract void tsbsamlResourceOpenEventCallback(TObject sender, String resourceName, TSBObject resourceID);
  }

}
