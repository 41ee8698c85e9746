/*
 * Wraps a handler that takes a sender and a use-info object as a callable value. The constructors
 * bind the target method, and invoke packs both arguments into an array for invokeObjectFunc and
 * drops any result.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSAMLBeforeHTTPSServerUseEvent extends FpcBaseProcVarType {
  public TSBSAMLBeforeHTTPSServerUseEvent() {
    super();
  }
  
  public TSBSAMLBeforeHTTPSServerUseEvent(Object obj, String methodName, Class[] paramTypes) {
    super(obj, methodName, paramTypes);    
  }
  
  public TSBSAMLBeforeHTTPSServerUseEvent(TMethod m) {
    super(m);
  }
  
  /**
   * Builds a temporary base instance bound to the callback's method by its name and two parameter
   * types, then calls fpcDeepCopy between that instance's method and this one's. The implicit
   * no-argument super() runs before any of this.
   */
  public TSBSAMLBeforeHTTPSServerUseEvent(Callback callback) {
    FpcBaseProcVarType self = new FpcBaseProcVarType(callback,
          "tsbsamlBeforeHTTPSServerUseEventCallback", 
          new Class[]{TObject.class, TObject.class});
    self.method.fpcDeepCopy(this.method);    
  }
  
  public final void invoke(TObject sender, TObject useInfo) {
    invokeObjectFunc(new Object[]{sender, useInfo});
  }

  public static interface Callback {
    public abstract void tsbsamlBeforeHTTPSServerUseEventCallback(TObject sender, TObject useInfo);
  }

}
