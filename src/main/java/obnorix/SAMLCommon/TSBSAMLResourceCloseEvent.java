/*
 * Wraps a handler told to close a resource, given the sender and an untyped resource identifier.
 * invoke passes both to invokeObjectFunc and drops any result.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSAMLResourceCloseEvent extends FpcBaseProcVarType {
  public TSBSAMLResourceCloseEvent() {
    super();
  }
  
  public TSBSAMLResourceCloseEvent(Object obj, String methodName, Class[] paramTypes) {
    super(obj, methodName, paramTypes);    
  }
  
  public TSBSAMLResourceCloseEvent(TMethod m) {
    super(m);
  }
  
  /**
   * Object.class matches the untyped resourceID parameter of the Callback method, so any
   * identifier type fits. The temporary instance is then linked with this one by fpcDeepCopy.
   */
  public TSBSAMLResourceCloseEvent(Callback callback) {
    FpcBaseProcVarType self = new FpcBaseProcVarType(callback,
           "tsbsamlResourceCloseEventCallback", 
           new Class[]{TObject.class, Object.class});
    self.method.fpcDeepCopy(this.method);
  }
  
  public final void invoke(TObject sender, Object resourceID) {
    // resourceID is passed through as is, whatever its runtime type.
    invokeObjectFunc(new Object[]{sender, resourceID});
  }

  public static interface Callback {
    public abstract void tsbsamlResourceCloseEventCallback(TObject sender, Object resourceID);
  }

}
