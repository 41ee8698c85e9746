/*
 * Wraps a logout handler that takes the sender, a TElSAMLSession and TElHTTPServerResponseParams.
 * Constructors bind the target method, and invoke hands the three values to invokeObjectFunc.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.HTTPServer.TElHTTPServerResponseParams;

public final class TSBSAMLLogoutEvent extends FpcBaseProcVarType {
  public TSBSAMLLogoutEvent() {
    super();
  }
  
  public TSBSAMLLogoutEvent(Object obj, String methodName, Class[] paramTypes) {
    super(obj, methodName, paramTypes);    
  }
  
  public TSBSAMLLogoutEvent(TMethod m) {
    super(m);
  }
  
  /**
   * The name and Class array repeat the Callback signature so that the bound method matches it by
   * name and types. The implicit super() runs before the temporary instance is made.
   */
  public TSBSAMLLogoutEvent(Callback callback) {
    FpcBaseProcVarType self = new FpcBaseProcVarType(callback,
            "tsbsamlLogoutEventCallback", 
            new Class[]{TObject.class, TElSAMLSession.class, TElHTTPServerResponseParams.class});
    self.method.fpcDeepCopy(this.method);
  }
      
  /**
   * The result of invokeObjectFunc is discarded because the handler returns void.
   */
  public final void invoke(TObject sender, TElSAMLSession session, TElHTTPServerResponseParams params) {
    invokeObjectFunc(new Object[]{sender, session, params});
  }

  public static interface Callback {
    public abstract void tsbsamlLogoutEventCallback(TObject sender, TElSAMLSession session, TElHTTPServerResponseParams params);
  }

}
